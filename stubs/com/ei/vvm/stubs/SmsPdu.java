package com.ei.vvm.stubs;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Stand-in for the phone's radio side: builds the SMS-DELIVER PDU (3GPP TS 23.040, 9.2.2.1) that a
 * phone hands to apps in the "pdus" extra of an incoming SMS broadcast. Text goes in the GSM 7-bit
 * default alphabet, or UCS-2 when a character is not in it; data goes as 8-bit user data with an
 * application port addressing header (16-bit ports). The sender is a number, "+" for international.
 * One PDU a message: longer content throws.
 */
public final class SmsPdu {

    /** GSM 7-bit default alphabet (TS 23.038, 6.2.1); the index is the septet value, 0x1B is the escape. */
    private static final String GSM_ALPHABET =
            "@\u00a3$\u00a5\u00e8\u00e9\u00f9\u00ec\u00f2\u00c7\n\u00d8\u00f8\r\u00c5\u00e5"
            + "\u0394_\u03a6\u0393\u039b\u03a9\u03a0\u03a8\u03a3\u0398\u039e\u001b\u00c6\u00e6\u00df\u00c9"
            + " !\"#\u00a4%&'()*+,-./0123456789:;<=>?"
            + "\u00a1ABCDEFGHIJKLMNOPQRSTUVWXYZ\u00c4\u00d6\u00d1\u00dc\u00a7"
            + "\u00bfabcdefghijklmnopqrstuvwxyz\u00e4\u00f6\u00f1\u00fc\u00e0";

    private static final int DCS_GSM7 = 0x00;
    private static final int DCS_8BIT = 0x04;
    private static final int DCS_UCS2 = 0x08;

    private SmsPdu() {
    }

    /** A text SMS from {@code from}, stamped {@code date}. */
    public static byte[] text(String from, String body, Date date) {
        ByteArrayOutputStream ud = new ByteArrayOutputStream();
        int[] septets = new int[body.length()];
        boolean gsm = true;
        for (int i = 0; i < body.length() && gsm; i++) {
            // Extension-table characters such as € make the whole text UCS-2 here, where a GSM
            // encoder would send them as 0x1B escape pairs.
            septets[i] = body.charAt(i) == 0x1b ? -1 : GSM_ALPHABET.indexOf(body.charAt(i));
            gsm = septets[i] >= 0;
        }
        if (gsm) {
            if (septets.length > 160) {
                throw new IllegalArgumentException("more than 160 septets");
            }
            byte[] packed = new byte[(septets.length * 7 + 7) / 8];
            for (int i = 0; i < septets.length; i++) {
                int bit = i * 7;
                packed[bit / 8] |= (byte) (septets[i] << (bit % 8));
                if (bit % 8 > 1) {
                    packed[bit / 8 + 1] |= (byte) (septets[i] >> (8 - bit % 8));
                }
            }
            ud.write(septets.length);
            ud.write(packed, 0, packed.length);
            return deliver(from, false, DCS_GSM7, date, ud.toByteArray());
        }
        byte[] ucs2 = body.getBytes(StandardCharsets.UTF_16BE);
        if (ucs2.length > 140) {
            throw new IllegalArgumentException("more than 140 octets");
        }
        ud.write(ucs2.length);
        ud.write(ucs2, 0, ucs2.length);
        return deliver(from, false, DCS_UCS2, date, ud.toByteArray());
    }

    /** A data SMS from {@code from} to the application port {@code port}, stamped {@code date}. */
    public static byte[] data(String from, int port, byte[] data, Date date) {
        if (data.length > 140 - 7) {
            throw new IllegalArgumentException("more than 133 octets");
        }
        ByteArrayOutputStream ud = new ByteArrayOutputStream();
        ud.write(7 + data.length);
        // User data header: its length, then IE 0x05 (16-bit application ports): destination, origin.
        ud.write(6);
        ud.write(0x05);
        ud.write(4);
        ud.write(port >> 8);
        ud.write(port);
        ud.write(0);
        ud.write(0);
        ud.write(data, 0, data.length);
        return deliver(from, true, DCS_8BIT, date, ud.toByteArray());
    }

    private static byte[] deliver(String from, boolean header, int dcs, Date date, byte[] userData) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0); // no service centre address
        // TP-MTI 00 (SMS-DELIVER), TP-MMS (no more messages), TP-UDHI when a header leads the data.
        pdu.write(0x04 | (header ? 0x40 : 0));
        boolean international = from.startsWith("+");
        String digits = international ? from.substring(1) : from;
        if (!digits.matches("[0-9]+")) {
            throw new IllegalArgumentException("not a number: " + from);
        }
        pdu.write(digits.length());
        pdu.write(international ? 0x91 : 0x81);
        for (int i = 0; i < digits.length(); i += 2) {
            int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
            pdu.write(high << 4 | (digits.charAt(i) - '0'));
        }
        pdu.write(0); // TP-PID
        pdu.write(dcs);
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.setTime(date);
        // The time zone byte is always 0, so every stamp reads as UTC; a real service centre
        // stamps its local time with its offset.
        int[] stamp = {utc.get(Calendar.YEAR) % 100, utc.get(Calendar.MONTH) + 1, utc.get(Calendar.DAY_OF_MONTH),
                utc.get(Calendar.HOUR_OF_DAY), utc.get(Calendar.MINUTE), utc.get(Calendar.SECOND), 0};
        for (int value : stamp) {
            pdu.write((value % 10) << 4 | value / 10);
        }
        pdu.write(userData, 0, userData.length);
        return pdu.toByteArray();
    }
}
