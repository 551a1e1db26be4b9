/*
 * Carries one participant's id, display name and points, plus a checked count kept as a counter
 * rather than a flag.
 */
package com.pelralin.quiz.multiplayer;

public class ParticipantPoints {

    String participantId;
    String participantDisplayName;
    int participantPoints;
    private int checked;

    public ParticipantPoints(String participantId, String participantDisplayName, int participantPoints) {
        this.participantId = participantId;
        this.participantDisplayName = participantDisplayName;
        this.participantPoints = participantPoints;
        this.checked = 0;
    }

    public String getParticipantId() {
        return participantId;
    }

    public int getParticipantPoints() {
        return participantPoints;
    }

    public void setPoints(int participantPoints) {
        this.participantPoints = participantPoints;
    }

    /**
     * Each true adds one and each false subtracts one, so true, true, false leaves 1 and isChecked
     * is true; the count can go below zero.
     */
    public void setChecked(boolean checked) {
        if (checked) {
            this.checked++;
        } else {
            this.checked--;
        }
    }

    public boolean isChecked() {
        return this.checked > 0;
    }
}
