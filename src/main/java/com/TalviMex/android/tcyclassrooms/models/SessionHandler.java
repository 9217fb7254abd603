/*
 * Carries one session's account, session code, attendee password, topic and link, plus its start
 * and current times. Only currentTime can change, so a countdown moves forward by resetting it
 * while the start stays fixed. Being Serializable lets a list of sessions travel as the "sessions"
 * Intent extra.
 */
package com.TalviMex.android.tcyclassrooms.models;

import java.io.Serializable;

/**
 * An upcoming online session. start_time and currentTime are in seconds; the session starts when
 * currentTime reaches start_time.
 */
public class SessionHandler implements Serializable {
    private final String account_id, sessioncode, attendeepwd, topic, link;
    private final long start_time;
    /**
     * The sole mutable field; timeLeft subtracts it from start_time.
     */
    private long currentTime;

    public SessionHandler(String account_id, String sessioncode, String attendeepwd, String topic,
                          String link, long start_time, long currentTime) {
        this.account_id = account_id;
        this.sessioncode = sessioncode;
        this.attendeepwd = attendeepwd;
        this.topic = topic;
        this.link = link;
        this.start_time = start_time;
        this.currentTime = currentTime;
    }

    public String getAccount_id() {
        return account_id;
    }

    public String getSessioncode() {
        return sessioncode;
    }

    public String getAttendeepwd() {
        return attendeepwd;
    }

    public String getTopic() {
        return topic;
    }

    public String getLink() {
        return link;
    }

    public long getStart_time() {
        return start_time;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }
}
