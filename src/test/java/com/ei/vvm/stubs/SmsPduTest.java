package com.ei.vvm.stubs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.telephony.SmsMessage;

import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The operator's replies are real SMS-DELIVER PDUs: Android's own parser reads them back. */
@RunWith(RobolectricTestRunner.class)
public class SmsPduTest {

    private static final Date DATE = new Date(1_800_000_000_000L);

    @Test
    public void syncNoticeIsPortAddressedData() {
        byte[] notice = "//VVM:SYNC:ev=NM;id=1;c=1;t=v;s=0611223344;dt=15/01/2027 08:00 +0000;l=7"
                .getBytes(StandardCharsets.UTF_8);

        SmsMessage sms = SmsMessage.createFromPdu(SmsPdu.data("20250", 5499, notice, DATE), "3gpp");

        assertEquals("20250", sms.getOriginatingAddress());
        assertArrayEquals(notice, sms.getUserData());
        assertEquals(5499, sms.mWrappedSmsMessage.getUserDataHeader().portAddrs.destPort);
        assertEquals(DATE.getTime(), sms.getTimestampMillis());
    }

    @Test
    public void textIsGsmSevenBitOrUcs2() {
        SmsMessage gsm = SmsMessage.createFromPdu(SmsPdu.text("+33612345678", "VVM=PRESENT;2027-01-15 08:00:00 @_\u00e9", DATE), "3gpp");
        SmsMessage ucs2 = SmsMessage.createFromPdu(SmsPdu.text("777", "Re\u00e7u [1]", DATE), "3gpp");

        assertEquals("+33612345678", gsm.getOriginatingAddress());
        assertEquals("VVM=PRESENT;2027-01-15 08:00:00 @_\u00e9", gsm.getMessageBody());
        assertEquals("777", ucs2.getOriginatingAddress());
        assertEquals("Re\u00e7u [1]", ucs2.getMessageBody());
    }
}
