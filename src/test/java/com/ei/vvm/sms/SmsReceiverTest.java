/*
 * Plays the operator's SMS to the app, as text or data messages, and checks the account, the
 * application status and the notifications that follow. The replies to subscription and status
 * requests come from the two short numbers below. Before each test a new Mailbox is built; after
 * it, the platform is stopped and the default time zone is restored.
 */
package com.ei.vvm.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ei.vvm.App;
import com.ei.vvm.Mailbox;
import com.ei.vvm.core.ApplicationLogic;
import com.ei.vvm.core.ApplicationSettings;
import com.ei.vvm.enums.ApplicationStatus;
import com.ei.vvm.helpers.NotificationHelper;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The operator's SMS as the phone delivers them to the app. */
@RunWith(RobolectricTestRunner.class)
public class SmsReceiverTest {

    /**
     * The numbers that the operator's VVM and subscription replies are sent from.
     */
    private static final String VVM = "20250";
    private static final String SUBSCRIBE = "20251";

    /**
     * Read when each test instance is made, so that tearDown can undo the GMT+2 default set by
     * subscriptionRepliesThatBlock.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private Mailbox mailbox;

    @Before
    public void setUp() {
        mailbox = new Mailbox();
    }

    @After
    public void tearDown() {
        mailbox.platform.stop();
        TimeZone.setDefault(zone);
    }

    @Test
    public void theStatusReplyBecomesTheAccount() {
        mailbox.provisioned();

        assertEquals("0612345678", mailbox.logic().getMsisdn());
        // The stored server port is the running platform's, taken from the STATUS reply.
        assertEquals(mailbox.platform.getPort(), ApplicationSettings.getInstance().getVvmConfig().getServerPort());
        assertEquals(ApplicationStatus.Ready, mailbox.logic().getCurrentApplicationStatus());
        assertNotNull(shadowOf(mailbox.notifications()).getNotification(NotificationHelper.ACTIVATION_SUCCESS));
    }

    @Test
    public void aSyncNoticeSyncsTheMailboxInTheProcessItStarts() throws Exception {
        mailbox.provisioned();
        App.start();

        mailbox.operator.deposit("0611223344", new Date(), 3, "#!AMR\n".getBytes("UTF-8"));
        mailbox.awaitSync();

        assertEquals(Arrays.asList("0611223344"), mailbox.callers());
        assertNotNull(shadowOf(mailbox.notifications()).getNotification(NotificationHelper.MESSAGES_HAVE_BEEN_SYNCED));
    }

    @Test
    public void anAcceptedSubscriptionLeadsToActivation() {
        ApplicationLogic logic = unknownNumber();
        assertEquals(ApplicationStatus.CanSendSmsEitSubscription, logic.getCurrentApplicationStatus());

        logic.sendSmsSubscription();
        // The SUBSCRIBE reply, VVM=OK, makes the status pending and leads the app to send STATUS.
        // The reply to STATUS, st=P, then allows the activation SMS.
        assertEquals(Arrays.asList("SUBSCRIBE"), mailbox.operator.answerSentSms());      // VVM=OK
        assertEquals(ApplicationStatus.PendingSmsEitSubscription, logic.getCurrentApplicationStatus());
        assertEquals(Arrays.asList("STATUS"), mailbox.operator.answerSentSms());         // st=P

        assertEquals(ApplicationStatus.CanSendSmsActivation, logic.getCurrentApplicationStatus());
    }

    @Test
    public void subscriptionRepliesThatBlock() {
        // A UTC timestamp read under a GMT+2 default checks that the reply's time is taken as UTC;
        // read as local time, it would be off by two hours.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
        ApplicationLogic logic = unknownNumber();
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));

        mailbox.operator.deliverText(SUBSCRIBE, "VVM=PRESENT;" + utc.format(new Date(System.currentTimeMillis() - 60000)));
        // A PRESENT reply stamped one minute ago keeps the subscription pending; one stamped an
        // hour ago gives EitSubscriptionError.
        assertEquals(ApplicationStatus.PendingSmsEitSubscription, logic.getCurrentApplicationStatus());
        mailbox.operator.deliverText(SUBSCRIBE, "VVM=PRESENT;" + utc.format(new Date(System.currentTimeMillis() - 3600000)));
        assertEquals(ApplicationStatus.EitSubscriptionError, logic.getCurrentApplicationStatus());
        mailbox.operator.deliverText(SUBSCRIBE, "VVM=DENIED");
        // DENIED from the subscription number means the number is not allowed; UNKNOWN from the
        // VVM number gives UnknownMsisdn.
        assertEquals(ApplicationStatus.EitNotAllowedMsisdn, logic.getCurrentApplicationStatus());
        mailbox.operator.deliverText(VVM, "VVM=UNKNOWN");
        assertEquals(ApplicationStatus.UnknownMsisdn, logic.getCurrentApplicationStatus());
    }

    @Test
    public void noticesThatChangeNothing() {
        ApplicationLogic logic = mailbox.provisioned().logic();
        logic.clearSendSmsStatus();
        // The config is cleared so that a STATUS wrongly taken from another number would show up
        // as a non-null config.
        ApplicationSettings.getInstance().setVvmConfig(null);

        // A STATUS sent from a number other than the operator's is ignored, and the config stays
        // null.
        mailbox.operator.deliverText("0699887766", "//VVM:STATUS:st=R;rc=0;srv=127.0.0.1;ipt=143;u=0699887766;pw=x");
        assertNull(ApplicationSettings.getInstance().getVvmConfig());
        mailbox.operator.deliverData(VVM, "//VVM:SYNC:ev=GU;c=0");
        // A SYNC notice with c=0 starts no sync, yet the SMS_SYNCED notification is still posted.
        assertFalse(logic.getIfSyncInProgress());
        assertTrue(shadowOf(mailbox.notifications()).getNotification(NotificationHelper.SMS_SYNCED) != null);
    }

    /** Terms and permissions done, STATUS sent and answered: the number has no subscription. */
    private ApplicationLogic unknownNumber() {
        // On the operator's side the number has no subscription and is not activated, so
        // provisioning stops before activation.
        mailbox.operator.setSubscribedSince(null);
        mailbox.operator.setActivated(false);
        ApplicationLogic logic = mailbox.provisioned().logic();
        assertEquals(ApplicationStatus.CanSendSmsEitSubscription, logic.getCurrentApplicationStatus());
        return logic;
    }
}
