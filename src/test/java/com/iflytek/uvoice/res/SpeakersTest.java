package com.iflytek.uvoice.res;

import static com.iflytek.uvoice.AppPlayer.await;
import static com.iflytek.uvoice.AppPlayer.count;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.config.AppConfig;
import com.iflytek.domain.config.UserSession;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.stubserver.StubServer;
import com.iflytek.stubserver.TestServer;
import com.iflytek.uvoice.AppPlayer;
import com.iflytek.uvoice.create.CreateWorkActivity;
import com.uvoice.peiyinsoftware.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;

/** The speaker lists and a speaker's page as the app opens them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MovingAnimationClock.class) // the home page's pull-to-refresh scroll ends
public class SpeakersTest {
    private PlayerService player;

    @BeforeClass
    public static void serverAddress() throws Exception {
        System.setProperty("uvoice.server", StubServer.shared().apiUrl());
    }

    @Before
    public void setUp() throws Exception {
        TestServer.start(); // first: it cancels the earlier test's requests before the binding idles the looper
        player = AppPlayer.bind();
        UserSession.getInstance().userInfo = null;
    }

    /** Lays the list out and gives the view of its item at position. */
    private static View item(RecyclerView list, int position, int height) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, height);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static <T> T find(Iterable<Fragment> fragments, Class<T> cls) {
        for (Fragment f : fragments) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    @Test
    public void speakerTabListsSpeakersByCategoryAndPlaysASample() throws Exception {
        HometabActivity home = Robolectric.buildActivity(HometabActivity.class).setup().get();
        ((ViewPager) home.findViewById(R.id.home_tab_viewpager)).setCurrentItem(2, false);
        AppPlayer.frames(0);
        AnchorTabFragment tab = find(home.getSupportFragmentManager().getFragments(), AnchorTabFragment.class);
        RecyclerView virtual = find(tab.getChildFragmentManager().getFragments(), VirtualAnchorTabFragment.class)
                .getView().findViewById(R.id.speakers_list);
        RecyclerView real = find(tab.getChildFragmentManager().getFragments(), RealAnchorTabFragment.class)
                .getView().findViewById(R.id.speakers_list);
        await("speakers", () -> count(virtual) == 3 && count(real) == 1); // as seeded
        View row = item(virtual, 0, 1280);
        assertEquals("Anna", text(row, R.id.speakers_item_name));
        row.findViewById(R.id.speakers_item_play).performClick();
        assertTrue(player.getCurrentItem().getUrl().endsWith("files/sample.wav"));
        row.performClick();
        assertEquals(VirtualAnchorDetailActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void detailPageShowsWorksAndPricesAndStartsAWorkWithTheSpeaker() throws Exception {
        // as a push message opens it: one speaker known by its number
        Speaker anna = new Speaker();
        anna.speaker_no = "60100";
        ArrayList<Speaker> speakers = new ArrayList<>();
        speakers.add(anna);
        Intent intent = new Intent(getApplication(), VirtualAnchorDetailActivity.class).putExtra("speakers", speakers).putExtra("index", 0);
        Activity page = Robolectric.buildActivity(VirtualAnchorDetailActivity.class, intent).setup().get();
        RecyclerView works = page.findViewById(R.id.recyclerview);
        await("info row and a page of works", () -> count(works) == 21);
        await("price tier", () -> {
            View info = item(works, 0, 4000);
            ViewGroup prices = info == null ? null : info.findViewById(R.id.speakers_detail_prices);
            return prices != null && prices.getChildCount() == 1
                    && ((TextView) prices.getChildAt(0)).getText().toString().contains("1.00");
        });
        page.findViewById(R.id.create_btn).performClick();
        Intent work = shadowOf(page).getNextStartedActivity();
        assertEquals(CreateWorkActivity.class.getName(), work.getComponent().getClassName());
        assertTrue(work.getExtras().keySet().stream().anyMatch(k -> work.getSerializableExtra(k) instanceof Speaker
                && "60100".equals(((Speaker) work.getSerializableExtra(k)).speaker_no)));
    }

    /** Swipes the pager to the item, running its settling scroll (which drawing would run) to the end. */
    private static void swipe(ViewPager pager, int item) {
        pager.setCurrentItem(item, true);
        for (int i = 0; i < 100; i++) {
            pager.computeScroll();
            AppPlayer.frames(16);
        }
    }

    /** Swiping from a virtual speaker's card to a real anchor's and back: the create button names each one's way. */
    @Test
    public void swipedCardsLabelTheCreateButtonForTheirSpeaker() throws Exception {
        ArrayList<Speaker> speakers = new ArrayList<>();
        for (String no : new String[]{"60100", "70100"}) {
            Speaker s = new Speaker();
            s.speaker_no = no;
            speakers.add(s);
        }
        Intent intent = new Intent(getApplication(), VirtualAnchorDetailActivity.class).putExtra("speakers", speakers).putExtra("index", 0);
        Activity page = Robolectric.buildActivity(VirtualAnchorDetailActivity.class, intent).setup().get();
        TextView create = page.findViewById(R.id.create_btn);
        ViewPager cards = page.findViewById(R.id.anchor_card_pager);
        await("virtual label", () -> page.getString(R.string.create_withvirtualanchor_tips).equals(create.getText().toString()));
        swipe(cards, 1);
        await("real label", () -> page.getString(R.string.create_withrealanchor_tips).equals(create.getText().toString()));
        swipe(cards, 0);
        await("virtual label again", () -> page.getString(R.string.create_withvirtualanchor_tips).equals(create.getText().toString()));
    }

    /**
     * A slow network between the app and the stand-in server: a request whose first line matches a
     * held pattern (a regular expression) waits there until the pattern is let go; the rest pass.
     * Each is let go within the app's 2.5 s request timeout.
     */
    private static final class SlowNetwork {
        private interface Io {
            void run() throws Exception;
        }

        private final Set<String> held = ConcurrentHashMap.newKeySet();
        private final ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        private int waiting;

        SlowNetwork(int serverPort) throws Exception {
            run(() -> {
                while (true) {
                    Socket app = socket.accept();
                    Socket server = new Socket(InetAddress.getLoopbackAddress(), serverPort);
                    run(() -> pipe(app.getInputStream(), server.getOutputStream(), true, app, server));
                    run(() -> pipe(server.getInputStream(), app.getOutputStream(), false, app, server));
                }
            });
        }

        private static void run(Io io) {
            Thread t = new Thread(() -> {
                try {
                    io.run();
                } catch (Exception ignored) {
                    // a closed connection
                }
            });
            t.setDaemon(true);
            t.start();
        }

        private void pipe(InputStream in, OutputStream out, boolean fromApp, Socket app, Socket server) throws Exception {
            byte[] buf = new byte[65536];
            try {
                for (int n; (n = in.read(buf)) > 0; ) {
                    String line = new String(buf, 0, n, StandardCharsets.ISO_8859_1).split("\r\n", 2)[0];
                    synchronized (this) {
                        if (fromApp && isHeld(line)) {
                            waiting++;
                            while (isHeld(line)) {
                                wait();
                            }
                            waiting--;
                        }
                    }
                    out.write(buf, 0, n);
                    out.flush();
                }
            } finally {
                app.close();
                server.close();
            }
        }

        private boolean isHeld(String line) {
            return held.stream().anyMatch(p -> Pattern.compile(p).matcher(line).find());
        }

        String apiUrl() {
            return "http://127.0.0.1:" + socket.getLocalPort() + StubServer.API_PATH;
        }

        void hold(String pattern) {
            held.add(pattern);
        }

        synchronized void let(String pattern) {
            held.remove(pattern);
            notifyAll();
        }

        synchronized int waiting() {
            return waiting;
        }
    }

    /** Opens the detail page on the speakers (known by their numbers) at the first. */
    private static Activity detailPage(String... numbers) {
        ArrayList<Speaker> speakers = new ArrayList<>();
        for (String no : numbers) {
            Speaker s = new Speaker();
            s.speaker_no = no;
            speakers.add(s);
        }
        Intent intent = new Intent(getApplication(), VirtualAnchorDetailActivity.class).putExtra("speakers", speakers).putExtra("index", 0);
        return Robolectric.buildActivity(VirtualAnchorDetailActivity.class, intent).setup().get();
    }

    /** Runs frames for about millis of real time, for answers on their way to arrive. */
    private static void settle(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(10)) {
            AppPlayer.frames(0);
        }
    }

    /**
     * With Anna's works request held, swipes to Brian, lets Anna's answer arrive before Brian's held
     * detail, and checks that Brian's page shows none of her works.
     */
    private static void swipeToBrianAndLetAnnasWorksArriveFirst(SlowNetwork network, Activity page) throws Exception {
        swipe(page.findViewById(R.id.anchor_card_pager), 1);
        await("Brian's detail asked for", () -> network.waiting() == 2);
        network.let("speaker_works_qry.*60100");
        settle(500);
        network.let("speaker_qry.*60101");
        await("Brian's detail and works", () -> {
            View card = ((ViewPager) page.findViewById(R.id.anchor_card_pager)).findViewWithTag("60101");
            return card != null && "Brian".equals(text(card, R.id.anchor_name)) && !ShadowDialog.getLatestDialog().isShowing();
        });
        assertEquals(1, count(page.findViewById(R.id.recyclerview))); // the info row alone
    }

    /**
     * Anna's works are on their way when the user backs out of the loading dialog and swipes to
     * Brian, who has none: Anna's works do not become Brian's, on his page or in his cache.
     */
    @Test
    public void worksOnTheirWayForTheLastSpeakerStayOffTheNextOnesPage() throws Exception {
        SlowNetwork network = new SlowNetwork(StubServer.shared().port());
        AppConfig.appKey = network.apiUrl();
        network.hold("speaker_works_qry.*60100");
        network.hold("speaker_qry.*60101");
        Activity page = detailPage("60100", "60101");
        await("Anna's works asked for", () -> network.waiting() == 1);
        ShadowDialog.getLatestDialog().cancel();
        swipeToBrianAndLetAnnasWorksArriveFirst(network, page);
    }

    /** Anna's next page is on its way when the user swipes to Brian, who has no works: it is not added to his page. */
    @Test
    public void aNextPageOnItsWayForTheLastSpeakerStaysOffTheNextOnesPage() throws Exception {
        SlowNetwork network = new SlowNetwork(StubServer.shared().port());
        AppConfig.appKey = network.apiUrl();
        Activity page = detailPage("60100", "60101");
        RecyclerView works = page.findViewById(R.id.recyclerview);
        await("Anna's first page", () -> count(works) == 21 && !ShadowDialog.getLatestDialog().isShowing());
        network.hold("speaker_works_qry.*60100");
        network.hold("speaker_qry.*60101");
        // scrolled to the end of her works, the list asks for the next page
        works.scrollToPosition(count(works));
        item(works, 0, 1280);
        works.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        await("Anna's next page asked for", () -> network.waiting() == 1);
        swipeToBrianAndLetAnnasWorksArriveFirst(network, page);
    }

    /** Paging over four speakers and back to the first: the first speaker's card is there once. */
    @Test
    public void cardsPagedAwayAndBackAreThereOnce() throws Exception {
        Activity page = detailPage("60100", "60101", "60102", "70100");
        ViewPager cards = page.findViewById(R.id.anchor_card_pager);
        for (int item : new int[]{1, 2, 3, 2, 1, 0}) {
            swipe(cards, item);
        }
        int annaCards = 0;
        for (int i = 0; i < cards.getChildCount(); i++) {
            if ("60100".equals(cards.getChildAt(i).getTag())) {
                annaCards++;
            }
        }
        assertEquals(1, annaCards);
    }

    @Test
    public void anEmptyCategoryShowsTheEmptyView() throws Exception {
        // as the transit page opens a synthetic voice category link
        Intent intent = new Intent(getApplication(), VirtualSpeakerListActivity.class).setData(Uri.parse("uvoice://speakerlist/?tag=Nobody"));
        Activity page = Robolectric.buildActivity(VirtualSpeakerListActivity.class, intent).setup().get();
        await("empty view", () -> page.findViewById(R.id.speakers_empty) != null
                && page.findViewById(R.id.speakers_empty).isShown());
        assertEquals(page.getString(R.string.speakers_empty), text(page.getWindow().getDecorView(), R.id.speakers_empty));
        assertEquals(View.GONE, page.findViewById(R.id.speakers_list).getVisibility());
    }
}
