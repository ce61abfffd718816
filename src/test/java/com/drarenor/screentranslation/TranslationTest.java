/*
 * Drives TranslationActivity. Typed text goes to the chosen engine when the translate button is
 * clicked, and the answer is shown in a text view. A Baidu result is saved as a record on the
 * account service and can be copied to the clipboard. translate sets the input and clicks, and
 * result reads the shown text. Answers are asynchronous, so the waits go through idleUntil.
 */
package com.drarenor.screentranslation;

import static com.drarenor.screentranslation.host.Host.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drarenor.screentranslation.bean.TransRecord;
import com.drarenor.screentranslation.bean.UserAccount;
import com.drarenor.screentranslation.network.ServiceFactory;
import com.drarenor.screentranslation.ui.TranslationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class TranslationTest extends AppTest {

    private static String result(TranslationActivity screen) {
        return ((TextView) screen.getView(R.id.act_trans_tv_trans_text)).getText().toString();
    }

    private static void translate(TranslationActivity screen, String text) {
        ((EditText) screen.getView(R.id.act_trans_et_trans_text)).setText(text);
        screen.getView(R.id.act_trans_iv_trans).performClick();
    }

    @Test
    public void baiduTranslationIsShownSavedAndCopied() {
        UserAccount user = logIn("secret");
        // One translation screen is built and taken through destroy before the real one, for the
        // toast count checked at the end.
        Robolectric.buildActivity(TranslationActivity.class).setup().pause().stop().destroy();
        TranslationActivity screen = start(TranslationActivity.class);
        // Baidu is the engine shown when the screen opens.
        assertEquals("百度翻译", ((Toolbar) screen.getView(R.id.act_trans_toolbar)).getTitle());
        // The surrounding spaces are trimmed; the saved record's src is "Hello world".
        translate(screen, "  Hello world ");
        // The progress bar is hidden once the answer arrives.
        idleUntil(() -> screen.getView(R.id.act_trans_pb_trans).getVisibility() == View.GONE);
        assertEquals("你好世界", result(screen));

        // The record is saved in the background, so the server is polled until it holds one.
        idleUntil(() -> records(user).size() == 1);
        TransRecord record = records(user).get(0);
        assertEquals("Hello world", record.getSrc());
        assertEquals("你好世界", record.getDst());

        screen.getView(R.id.act_trans_iv_copy).performClick();
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        assertEquals("你好世界", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(toasted("已复制译文内容！"));
        // Once: the screen closed before this one no longer hears the clipboard.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    /**
     * Queries the user's records from the account service: a where filter on uid equal to the
     * objectId, up to 10 results, newest first by createdAt.
     */
    private static List<TransRecord> records(UserAccount user) {
        return ServiceFactory.createLeanCloudApi()
                .queryRecords("{\"uid\":\"" + user.getObjectId() + "\"}", 10, 0, "-createdAt")
                .blockingFirst().body().getResults();
    }

    @Test
    public void youdaoFromTheMenuTranslatesAndRefusesTooLongText() {
        TranslationActivity screen = start(TranslationActivity.class);
        ((EditText) screen.getView(R.id.act_trans_et_trans_text)).setText("good morning");
        Toolbar toolbar = screen.getView(R.id.act_trans_toolbar);
        // Choosing Youdao in the menu changes the title and translates the text already in the
        // field, without a click.
        toolbar.getMenu().performIdentifierAction(R.id.menu_youdao_trans, 0);
        assertEquals("有道翻译", toolbar.getTitle());
        idleUntil(() -> "好早上".equals(result(screen)));

        // 5001 NUL characters replaced by 'a' give a 5001-character input, which is refused with a
        // toast and leaves the last result shown.
        translate(screen, new String(new char[5001]).replace('\0', 'a'));
        idleUntil(() -> toasted("翻译文本过长!"));
        assertEquals("好早上", result(screen));
    }

    @Test
    public void emptyInputIsRefusedAndAServiceErrorIsShown() {
        TranslationActivity screen = start(TranslationActivity.class);
        // Blank input is refused before any request, so the progress bar never appears.
        translate(screen, "   ");
        assertTrue(toasted("翻译文字不能为空！"));
        assertEquals(View.GONE, screen.getView(R.id.act_trans_pb_trans).getVisibility());

        // Clearing the Baidu app id makes the request fail. The previous value is put back in
        // finally so that later tests still have it.
        String appId = System.clearProperty("safety.baidu.id");
        try {
            translate(screen, "hello");
            idleUntil(() -> toasted("翻译失败，请重试！"));
            assertEquals("", result(screen));
        } finally {
            System.setProperty("safety.baidu.id", appId);
        }
        // A failed request shows only the failure toast, not the no-valid-result one.
        assertFalse(toasted("无有效的翻译结果"));
    }
}
