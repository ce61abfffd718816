/*
 * Checks the history page reached from MainActivity's drawer. It covers the logged-out and empty
 * states, and paging through the user's records with pull-down refresh and pull-up loading.
 * openHistory must run first, because list, pull and shownFirst all read from the main field it
 * sets. Records are saved through the API before the page opens, including one owned by another
 * user that must never appear.
 */
package com.drarenor.screentranslation;

import static com.drarenor.screentranslation.host.Host.idleUntil;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarenor.screentranslation.bean.TransRecord;
import com.drarenor.screentranslation.bean.UserAccount;
import com.drarenor.screentranslation.host.Host;
import com.drarenor.screentranslation.network.ServiceFactory;
import com.drarenor.screentranslation.ui.LoginActivity;
import com.drarenor.screentranslation.ui.MainActivity;

import org.junit.Test;

public class HistoryTest extends AppTest {
    private MainActivity main;

    private void openHistory() {
        main = start(MainActivity.class);
        ((NavigationView) main.getView(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_record, 0);
        // Committing the fragment transaction now makes the record fragment's views exist before
        // the test reads them.
        main.getSupportFragmentManager().executePendingTransactions();
        Host.idleFor(10);
    }

    private RecyclerView list() {
        return main.getView(R.id.frag_record_list);
    }

    /** Drags a finger over the refresh layout from one height to another. */
    private void pull(float fromY, float toY) {
        View layout = main.getView(R.id.frag_record_refresh_view);
        long now = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        // Two moves, halfway and then at the target, 10 ms apart, make the refresh layout see a
        // drag rather than a jump.
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 100, toY, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    private String shownFirst() {
        // findViewByPosition returns null for a row that is not laid out, so callers idle after
        // scrolling before calling this.
        ViewGroup row = (ViewGroup) list().getLayoutManager().findViewByPosition(0);
        return ((TextView) row.findViewById(R.id.adapter_record_tv_src)).getText().toString();
    }

    @Test
    public void loggedOutHistoryOffersLoginAndDoesNotRefresh() {
        openHistory();
        assertEquals(View.VISIBLE, main.getView(R.id.frag_record_empty_view).getVisibility());
        assertEquals("登录后可以查看翻译历史记录", ((TextView) main.getView(R.id.view_empty_tv_message)).getText().toString());
        assertEquals(View.GONE, list().getVisibility());
        pull(100, 400);
        // Child 0 of the refresh layout is its header; staying GONE after a downward pull shows
        // that no refresh started while logged out.
        assertEquals(View.GONE, ((ViewGroup) main.getView(R.id.frag_record_refresh_view)).getChildAt(0).getVisibility());
        main.getView(R.id.view_empty_btn_login).performClick();
        assertEquals(LoginActivity.class, nextStarted());
    }

    @Test
    public void emptyHistorySaysSo() {
        logIn("pw");
        openHistory();
        Host.idleFor(500);
        idleUntil(() -> "暂无翻译记录".equals(((TextView) main.getView(R.id.view_empty_tv_message)).getText().toString()));
        assertEquals(View.VISIBLE, main.getView(R.id.frag_record_empty_view).getVisibility());
        assertEquals(View.GONE, main.getView(R.id.view_empty_btn_login).getVisibility());
    }

    @Test
    public void historyShowsTheUsersRecordsNewestFirstTenAPage() {
        UserAccount user = logIn("pw");
        for (int i = 1; i <= 12; i++) {
            // Twelve records are saved in order, so "word 12" is the newest and is expected at the
            // top.
            ServiceFactory.createLeanCloudApi().saveRecord(new TransRecord(user.getObjectId(), "word " + i, "词" + i, "百度翻译")).blockingFirst();
        }
        ServiceFactory.createLeanCloudApi().saveRecord(new TransRecord("someone-else", "other", "其他", "百度翻译")).blockingFirst();
        openHistory();
        View header = ((ViewGroup) main.getView(R.id.frag_record_refresh_view)).getChildAt(0);
        Host.idleFor(500);
        // The first page holds 10 of the 12 records, and the header hides once that load ends.
        idleUntil(() -> list().getAdapter().getItemCount() == 10 && header.getVisibility() == View.GONE);
        assertEquals(View.GONE, main.getView(R.id.frag_record_empty_view).getVisibility());
        Host.idleFor(10);
        assertEquals("word 12", shownFirst());

        list().scrollToPosition(9);
        Host.idleFor(10);
        // With the last loaded row in view, an upward pull loads the next page, bringing the count
        // to 12.
        pull(400, 100);
        idleUntil(() -> list().getAdapter().getItemCount() == 12);
        list().scrollToPosition(11);
        Host.idleFor(10);
        pull(400, 100);
        // Pulling up again when nothing is left shows the all-loaded toast and leaves the count at
        // 12.
        idleUntil(() -> toasted("已全部加载完成！"));
        assertEquals(12, list().getAdapter().getItemCount());

        list().scrollToPosition(0);
        Host.idleFor(10);
        // A downward pull at the top shows the header right away and reloads from the first page,
        // back to 10 rows.
        pull(100, 400);
        assertEquals(View.VISIBLE, header.getVisibility());
        idleUntil(() -> list().getAdapter().getItemCount() == 10 && header.getVisibility() == View.GONE);
    }
}
