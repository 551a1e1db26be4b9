package com.pelralin.quiz.countdown;

import android.os.CountDownTimer;

import com.pelralin.quiz.utils.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of a Countdown timer that uses {@link android.os.CountDownTimer} with the
 * addition of a few functionalities that this class needs
 */
public class Timer extends CountDownTimer {
    private static final String TAG = Timer.class.getSimpleName();
    List<TickSubscriber> subscribers;
    private int currentTick = 0;
    private int secondsToCountDown;
    long countdownMillis;

    boolean paused = false;
    boolean canceled = false;

    long millisAlreadyCounted = 0;

    /**
     * Creates a timer with the given maxtimeSeconds
     *
     * @param maxTimeSeconds time in seconds to countdown
     */
    public Timer(int maxTimeSeconds) {
        // The extra 900 ms shifts the tick times. With 10 seconds the timer runs 10900 ms, and
        // ticks arrive at about 10900, 9900, … 1900 ms left. Those become ticks 1 to 10, and tick
        // 10 is reported as end.
        super(maxTimeSeconds * Constants.SECOND + Constants.TIMER_OVERHEAD, Constants.SECOND);
        this.secondsToCountDown = maxTimeSeconds;
        this.countdownMillis = maxTimeSeconds * Constants.SECOND + Constants.TIMER_OVERHEAD;
        subscribers = new ArrayList<>();
    }

    private Timer(int maxTimeSeconds, long millisUntilFinishedBefore) {
        super(maxTimeSeconds * Constants.SECOND + millisUntilFinishedBefore, Constants.SECOND);
        this.countdownMillis = maxTimeSeconds * Constants.SECOND + millisUntilFinishedBefore;
        // Doubling moves the end tick to twice the original count, so numbering continues past the
        // old limit.
        this.secondsToCountDown = maxTimeSeconds * 2;
        // This is the time the first timer had already used. For example, with 10 seconds and 6900
        // ms left, 4000 ms were counted.
        millisAlreadyCounted = maxTimeSeconds * Constants.SECOND + Constants.TIMER_OVERHEAD - millisUntilFinishedBefore;
        subscribers = new ArrayList<>();
    }

    private Timer(int maxTimeSeconds, long millisUntilFinishedBefore, long millisAlreadyCounted) {
        // Restarts with exactly the remaining time and the same tick limit, so tick numbers carry
        // on from where the pause happened.
        super(millisUntilFinishedBefore, Constants.SECOND);
        this.countdownMillis = millisUntilFinishedBefore;
        this.secondsToCountDown = maxTimeSeconds;
        subscribers = new ArrayList<>();
    }

    /**
     * Subscribes the specific callbacks used in the given callback
     */
    public void subscribe(TickSubscriber subscriber) {
        subscribers.add(subscriber);
    }

    public boolean unsubscribe(TickSubscriber subscriber) {
        return subscribers.remove(subscriber);
    }

    public void clearSubscribers() {
        subscribers.clear();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        countdownMillis = millisUntilFinished;
        int tick = getTick(millisUntilFinished);
        currentTick = tick;
        // The last tick goes only to end() and never to tick(). The timer stops there, as the
        // platform may tick once more in the last partial second. onFinish reports nothing.
        if (tick == secondsToCountDown) {
            for (TickSubscriber subscriber : subscribers) {
                subscriber.end(secondsToCountDown);
            }
            cancelWrapped();
        } else {
            for (TickSubscriber subscriber : subscribers) {
                subscriber.tick(tick, secondsToCountDown);
            }
        }
    }

    /**
     * Calculates which tick you are currently at
     *
     * @param millis miliseconds remaininng until finish
     * @return the current tick you are at
     */
    private int getTick(long millis) {
        // Example: with 10 seconds and 5900 ms left, the tick is 10 - (5 - 1) = 6.
        return (int) (secondsToCountDown - ((millis / Constants.SECOND) - 1));
    }

    @Override
    public void onFinish() {
        // The end is reported to subscribers from onTick
    }

    public int getCurrentTick() {
        return currentTick;
    }

    /**
     * Creates a timer with the same settings and the time remaining doubled
     *
     * @return A timer with the double remaining time
     */
    public Timer doubleTime() {
        // The old timer is canceled first, so subscribers never receive ticks from two timers.
        cancelWrapped();
        Timer timer = new Timer(secondsToCountDown, countdownMillis);
        // The new timer shares the same list object, so subscribing or unsubscribing on either
        // timer affects both.
        timer.subscribers = subscribers;
        timer.start();
        return timer;
    }

    /**
     * Pauses the timer in its current state
     */
    public void pause() {
        // Has no effect on a timer that is already paused or canceled. This includes a timer
        // replaced by doubleTime().
        if (!paused && !canceled) {
            cancelWrapped();
            paused = true;
        }
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Resumes a paused timer by starting a new timer with the remaining time
     *
     * @return the new running timer
     * @throws IllegalStateException if this timer was not paused
     */
    public Timer resume() {
        // Callers must keep the returned timer, because this one stays paused and canceled.
        if (isPaused()) {
            Timer timer = new Timer(secondsToCountDown, countdownMillis, 0);
            timer.subscribers = subscribers;
            timer.start();
            return timer;
        } else {
            throw new IllegalStateException("Timer was not paused but resume was called!");
        }
    }

    public final synchronized void cancelWrapped() {
        canceled = true;
        this.cancel();
    }
}
