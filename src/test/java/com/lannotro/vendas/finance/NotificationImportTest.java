/*
 * Feeds a notification posted under a given package straight into VMNotificationService and reads
 * back what the service logged. The title and the text are bold SpannableStrings. The assertions
 * show that the service logs only their plain characters, under the tags "Title" and "Text".
 */
package com.lannotro.vendas.finance;

import static org.junit.Assert.assertEquals;

import android.app.Notification;
import android.graphics.Typeface;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;

import com.lannotro.services.VMNotificationService;
import com.lannotro.vendas.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Payment notices that VMNotificationService reads from the notifications of the trusted apps. */
@RunWith(RobolectricTestRunner.class)
public class NotificationImportTest {

    @Test
    public void aNotificationWithStyledTitleAndTextIsReadWithItsText() {
        AppStart.start();
        Notification notification = new Notification();
        notification.extras.putCharSequence(Notification.EXTRA_TITLE, bold("Pix recebido"));
        notification.extras.putCharSequence(Notification.EXTRA_TEXT, bold("Você recebeu R$ 12,34 de Ana"));

        // The service is built through Robolectric and called directly. The StatusBarNotification
        // wraps the notification under the current user's handle.
        Robolectric.buildService(VMNotificationService.class).create().get().onNotificationPosted(new StatusBarNotification(
                "com.nu.production", "com.nu.production", 1, null, 0, 0, notification, Process.myUserHandle(), null, 0L));

        // get(0) reads the first log under each tag, so an earlier log under that tag would be
        // read instead.
        assertEquals("Pix recebido", ShadowLog.getLogsForTag("Title").get(0).msg);
        assertEquals("Você recebeu R$ 12,34 de Ana", ShadowLog.getLogsForTag("Text").get(0).msg);
    }

    private static SpannableString bold(String text) {
        // The span runs from index 0 to the text's length, covering every character, and it is
        // exclusive at both ends.
        SpannableString styled = new SpannableString(text);
        styled.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return styled;
    }
}
