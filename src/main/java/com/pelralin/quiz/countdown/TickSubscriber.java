package com.pelralin.quiz.countdown;

/**
 * Interface that will handle all success and failure callbacks that interact with the view
 */
public interface TickSubscriber {

    /**
     * Called when every tick is finished
     *
     * @param tick           current tick that has finished
     * @param maxTimeSeconds max countdown time
     */
    void tick(int tick, int maxTimeSeconds);

    /**
     * Called when it gets to zero seconds
     *
     * @param tick tick in which the question runs out
     */
    void end(int tick);
}
