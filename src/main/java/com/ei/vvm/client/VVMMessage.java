/*
 * Carries one voicemail as VVMClient.doInBackground builds it: audio bytes, the From address,
 * message size, sent date, SEEN flag, sender header, message-id as uid, and content-duration.
 */
package com.ei.vvm.client;

import java.util.Date;

public class VVMMessage {
    /**
     * Null when the message had no audio/amr part; getData returns this array itself.
     */
    private byte[] Data;
    private String Destination;
    private int Length;
    private Date SendDate;
    private boolean Seen;
    private String Sender;
    private String Uid;
    private int Duration;

    public VVMMessage(byte[] data, String destination, int length, Date sendDate, boolean seen, String sender, String uid, int duration) {
        Data = data;
        Destination = destination;
        Length = length;
        SendDate = sendDate;
        Seen = seen;
        Sender = sender;
        Uid = uid;
        Duration = duration;
    }

    public byte[] getData() {
        return Data;
    }

    public String getDestination() {
        return Destination;
    }

    public int getLength() {
        return Length;
    }

    public Date getSendDate() {
        return SendDate;
    }

    public boolean isSeen() {
        return Seen;
    }

    public String getSender() {
        return Sender;
    }

    public String getUid() {
        return Uid;
    }

    public int getDuration() {
        return Duration;
    }

    /**
     * Takes the text between the first character and the first '@', so xname@host gives name. A
     * sender without '@', or with '@' first, makes substring throw, and a null sender throws too.
     */
    public String getCleanSender() {
        int middle = this.Sender.indexOf("@");
        return this.Sender.substring(1, middle);
    }

    public void setData(byte[] data) {
        Data = data;
    }

    public void setDestination(String destination) {
        Destination = destination;
    }

    public void setLength(int length) {
        Length = length;
    }

    public void setSendDate(Date sendDate) {
        SendDate = sendDate;
    }

    public void setSeen(boolean seen) {
        Seen = seen;
    }

    public void setSender(String sender) {
        Sender = sender;
    }

    public void setUid(String uid) {
        Uid = uid;
    }

    public void setDuration(int duration) {
        Duration = duration;
    }
}
