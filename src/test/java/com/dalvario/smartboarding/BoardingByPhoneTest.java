/*
 * Robolectric tests of the reserve and boarding path: ShipListActivity lists a day's sailings from
 * the server, PhoneEntryActivity finds the member by mobile, AuthActivity tries the fingerprint
 * reader and falls back to an SMS code, ReserveDetailActivity books or boards, and
 * ReserveDoneActivity confirms. State moves between screens through the Session singleton, reset
 * in up, and through the intents each screen starts, which start and Kiosk.next turn into the next
 * activity. The qualifier gives an 800 by 1280 dp window, and card and awaitCount read the list's
 * laid-out child views. Controllers in open are destroyed in down before the server stops.
 */
package com.dalvario.smartboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.biomini.standin.FingerReader;
import com.dalvario.smartboarding.net.Cb;
import com.dalvario.smartboarding.net.MemberApi;
import com.dalvario.smartboarding.net.model.Member;
import com.dalvario.smartboarding.ui.HomeActivity;
import com.dalvario.smartboarding.ui.register.IdScanActivity;
import com.dalvario.smartboarding.ui.reserve.AuthActivity;
import com.dalvario.smartboarding.ui.reserve.PhoneEntryActivity;
import com.dalvario.smartboarding.ui.reserve.ReserveDetailActivity;
import com.dalvario.smartboarding.ui.reserve.ReserveDoneActivity;
import com.dalvario.smartboarding.ui.reserve.ShipListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.server.StandInServer;

/** From the home screen's reserve card: pick a sailing, find the member by mobile, confirm by SMS code, board. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
public class BoardingByPhoneTest {
    /**
     * The registered member's mobile; the keypad test reaches it by typing its digits in parts.
     */
    private static final String MOBILE = "01012345678";
    private StandInServer server;
    /**
     * Controllers kept so down can destroy their activities; start and the SMS test add to it.
     */
    private final List<ActivityController<?>> open = new ArrayList<>();

    @Before public void up() {
        server = Kiosk.serve();
        // The session is shared by all screens and survives between tests, so it is cleared before
        // each one.
        Session.get().resetAll();
        // granted, so the home screen asks for nothing (started activities are one list for all screens)
        shadowOf(Kiosk.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
    }
    @After public void down() {
        for (ActivityController<?> c : open) c.pause().stop().destroy();   // closes a waiting fingerprint capture
        server.stop();
    }

    @Test
    public void passengerBoardsFromHomeAfterThreeFingerMismatchesBySmsCode() {
        // The member must exist on the server before the phone lookup can find it.
        register();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.card_reserve).performClick();
        ShipListActivity list = Kiosk.next(home, ShipListActivity.class);
        // Choosing a sailing leads to the phone screen.
        card(list, "청룡호").performClick();

        PhoneEntryActivity phone = Kiosk.next(list, PhoneEntryActivity.class);
        Kiosk.type(phone, MOBILE);
        phone.findViewById(R.id.kok).performClick();
        // A match is answered with a dialog naming the member, which the test confirms.
        Kiosk.tap(awaitDialog("홍길동님이 맞으신가요?"), "확인");

        // start builds AuthActivity from the very intent the phone screen sent and keeps it open
        // for teardown.
        AuthActivity auth = start(phone, AuthActivity.class);
        failFingerThreeTimes(auth);
        // Three finger failures reveal the SMS button, and the right code then leads to the detail
        // screen.
        ReserveDetailActivity detail = smsCode(auth, false);
        // The contact shows the middle four digits masked.
        assertEquals("010-****-5678", text(detail, R.id.tv_contact));
        detail.findViewById(R.id.btn_reserve).performClick();
        // Booking waits on the server, so the test polls until the detail screen starts its next
        // activity.
        Kiosk.await(() -> shadowOf(detail).peekNextStartedActivity() != null);

        ReserveDoneActivity done = Kiosk.next(detail, ReserveDoneActivity.class);
        assertEquals("승선 처리가 완료되었습니다", text(done, R.id.tv_done_title));
        assertEquals("청룡호", text(done, R.id.tv_ship));
        assertEquals("홍길동(남, 1990-01-02)", text(done, R.id.tv_reserver));
        // Today's date with 청룡호's 05:30 departure, the start of the time shown on its card.
        assertEquals(LocalDate.now() + " 05:30", text(done, R.id.tv_depart));
        // The last recorded boarding carries the operation, mobile, name and Y, since boarding
        // mode boards at once.
        assertEquals("OP1 " + MOBILE + " 홍길동 Y", lastBoarding("operation_id", "mobile", "name", "boarding_yn"));

        done.findViewById(R.id.btn_to_start).performClick();
        // The done screen's start button returns to HomeActivity.
        Kiosk.next(done, HomeActivity.class);
    }

    @Test
    public void shipListFollowsDaysAndFilterDialogAndShowsCards() {
        ShipListActivity list = Robolectric.buildActivity(ShipListActivity.class).setup().get();
        // card waits until the list shows 청룡호, so the count below is read after the first reply.
        View c = card(list, "청룡호");
        assertEquals(4, count(list));
        assertEquals("#오천항#ABOARD#쭈꾸미", text(c, R.id.tv_tags));
        assertEquals("운항 05:30~14:00", text(c, R.id.tv_time));
        // The facility line names four facilities and then the number left over, here two.
        assertEquals("화장실, 구명조끼, 낚싯대 대여, 미끼 제공 외 2", text(c, R.id.tv_facilities));
        assertEquals("승선 0 / 정원 20명", text(c, R.id.tv_count));
        assertEquals(View.GONE, c.findViewById(R.id.tv_price).getVisibility());      // boarding mode
        // 바다사랑호 is full, which the full-sailing test relies on.
        assertEquals("승선 2 / 정원 2명", text(card(list, "바다사랑호"), R.id.tv_count));

        // Korean-locale pattern with the weekday, matching the date header.
        DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy년 MM월 dd일 (E)", Locale.KOREA);
        list.findViewById(R.id.btn_prev_date).performClick();
        assertEquals(LocalDate.now().minusDays(1).format(f), text(list, R.id.tv_date));
        // The previous day has no sailings, reported by a toast and an empty list.
        Kiosk.await(() -> "해당 날짜에 예약 가능한 운항편이 없습니다".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, count(list));
        list.findViewById(R.id.btn_next_date).performClick();
        awaitCount(list, 4);                                    // one reply at a time: a late one would overwrite
        list.findViewById(R.id.btn_next_date).performClick();
        assertEquals(LocalDate.now().plusDays(1).format(f), text(list, R.id.tv_date));
        // Tomorrow has two sailings.
        awaitCount(list, 2);
        list.findViewById(R.id.btn_prev_date).performClick();
        awaitCount(list, 4);

        // Each filter reaches the server: type alone, then species and region with it.
        list.findViewById(R.id.pill_type).performClick();
        // The fishing type 선상 alone leaves three sailings.
        applyFilter("선상");
        awaitCount(list, 3);
        list.findViewById(R.id.pill_region).performClick();
        // Adding species and region narrows the list to 청룡호.
        applyFilter("쭈꾸미", "충남");
        awaitCount(list, 1);
        assertNotNull(card(list, "청룡호"));
        // The pills show the chosen values in place of their labels.
        assertEquals("선상 쭈꾸미 충남 전체", pills(list));
        list.findViewById(R.id.pill_all).performClick();
        awaitCount(list, 4);
        // The all pill clears every filter, restoring the labels and the full list.
        assertEquals("낚시유형 어종 지역 전체", pills(list));
    }

    @Test
    public void settingsHarborOrMainShipLimitListAndReserveModeShowsPrice() {
        // Reserve mode ("1000") shows prices, and a stored harbor name limits the list to that
        // harbor.
        Prefs.setKioskMode(Kiosk.app(), "1000");
        Prefs.setHarborName(Kiosk.app(), "오천항");
        ShipListActivity list = Robolectric.buildActivity(ShipListActivity.class).setup().get();
        // The price uses a thousands separator and a unit.
        assertEquals("70,000 원", text(card(list, "청룡호"), R.id.tv_price));
        assertEquals(2, count(list));
        assertNotNull(card(list, "바다사랑호"));

        Prefs.setMainShipId(Kiosk.app(), "S3");                    // the main ship wins over the harbor
        // A new screen is built so the changed settings are read at start.
        list = Robolectric.buildActivity(ShipListActivity.class).setup().get();
        assertNotNull(card(list, "은갈치호"));
        assertEquals(1, count(list));
    }

    @Test
    public void phoneKeypadFormatsRefusesShortNumberAndOffersRegistrationToUnknown() {
        Intent i = new Intent(Kiosk.app(), PhoneEntryActivity.class).putExtra("mode", "boarding");
        PhoneEntryActivity phone = Robolectric.buildActivity(PhoneEntryActivity.class, i).setup().get();
        // Dashes go in as the digits arrive: seven digits give 010-1234.
        Kiosk.type(phone, "0101234");
        assertEquals("010-1234", text(phone, R.id.tv_phone));
        Kiosk.type(phone, "56789");                             // the 12th digit is ignored
        assertEquals("010-1234-5678", text(phone, R.id.tv_phone));
        // Two deletes leave nine digits, too few for the lookup.
        for (int n = 0; n < 2; n++) phone.findViewById(R.id.kdel).performClick();
        assertEquals("010-1234-56", text(phone, R.id.tv_phone));
        phone.findViewById(R.id.kok).performClick();
        assertEquals("휴대폰 번호를 정확히 입력해주세요", ShadowToast.getTextOfLatestToast());
        // No dialog and no mobile in the session show the short number was refused before any
        // lookup.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(Session.get().mobile);

        // Registering now lets the next entry match a member.
        register();
        Kiosk.type(phone, "78");                                // a member's number, typed by mistake
        phone.findViewById(R.id.kok).performClick();
        // Choosing to re-enter keeps the typed digits, so one delete below leaves ten.
        Kiosk.tap(awaitDialog("홍길동님이 맞으신가요?"), "다시 입력");
        phone.findViewById(R.id.kdel).performClick();           // 10 digits, no member has them
        phone.findViewById(R.id.kok).performClick();
        // An unknown number is offered registration, and choosing it starts IdScanActivity.
        Kiosk.tap(awaitDialog("등록된 회원 정보가 없습니다"), "회원 등록");
        assertNull(Session.get().member);                        // the mistaken member does not go on into the registration
        assertEquals(IdScanActivity.class.getName(),
                shadowOf(phone).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void smsCodeRefusesWrongCodeAndMemberWithoutReferenceIsTurnedBack() {
        // A member with no reference id makes the auth screen close at once with a toast.
        Session.get().member = new Member();
        AuthActivity none = Robolectric.buildActivity(AuthActivity.class).setup().get();
        assertTrue(none.isFinishing());
        assertEquals("회원 정보가 없습니다. 처음부터 다시 진행해 주세요.", ShadowToast.getTextOfLatestToast());

        knownMember();
        // The controller goes into open so down stops the fingerprint capture it is waiting on.
        ActivityController<AuthActivity> c = Robolectric.buildActivity(AuthActivity.class).setup();
        open.add(c);
        failFingerThreeTimes(c.get());
        // A wrong code first and then the sent one must still reach the detail screen.
        assertNotNull(smsCode(c.get(), true));
    }

    @Test
    public void reserveShowsPayChoiceBooksOnceAndExistingBoardingAddsNothing() {
        Prefs.setKioskMode(Kiosk.app(), "1000");
        // detail goes through the list so 청룡호's sailing is the chosen one.
        ReserveDetailActivity detail = detail("청룡호");
        assertEquals("충남 보령시 오천면 소성리 ( 오천항 )", text(detail, R.id.tv_harbor));
        assertEquals("홍길동(남자, 1990.01.02)", text(detail, R.id.tv_reserver));
        assertEquals("010-****-5678", text(detail, R.id.tv_contact));
        assertEquals("70,000원", text(detail, R.id.tv_amount));
        // Reserve mode shows the payment choice.
        assertTrue(detail.findViewById(R.id.rg_pay).isShown());
        detail.findViewById(R.id.rb_credit).performClick();
        detail.findViewById(R.id.btn_reserve).performClick();
        Kiosk.await(() -> shadowOf(detail).peekNextStartedActivity() != null);
        ReserveDoneActivity done = Kiosk.next(detail, ReserveDoneActivity.class);
        assertEquals("예약이 완료되었습니다", text(done, R.id.tv_done_title));
        // Credit is shown as immediate payment.
        assertEquals("즉시결제", text(done, R.id.tv_pay));
        // The count is taken after the booking so the repeat below can be shown to add no record.
        int n = server.boardings().size();
        // Reserve mode records the chosen pay type and N for boarding_yn.
        assertEquals("credit N", lastBoarding("pay_type", "boarding_yn"));

        ReserveDetailActivity again = detail("청룡호");
        again.findViewById(R.id.btn_reserve).performClick();
        // A second attempt for the same sailing and member is refused by a dialog; confirming
        // closes the screen without starting another.
        Kiosk.tap(awaitDialog("이미 승선 처리되어 있습니다"), "확인");
        assertTrue(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());
        assertEquals(n, server.boardings().size());
    }

    @Test
    public void fullSailingIsRefusedAndRetryAsksAgainWithoutPayChoiceInBoardingMode() {
        ReserveDetailActivity detail = detail("바다사랑호");
        // Boarding mode hides both the payment choice and the amount.
        assertFalse(detail.findViewById(R.id.rg_pay).isShown());
        assertFalse(detail.findViewById(R.id.ll_amount).isShown());
        int n = server.boardings().size();
        detail.findViewById(R.id.btn_reserve).performClick();
        // The full sailing cannot be boarded; retry sends the request again.
        Kiosk.tap(awaitDialog("아직 승선 처리가 되지 않았습니다"), "다시 시도");
        // The retry's reply is a second dialog with the same text, counted across all shown
        // dialogs.
        Kiosk.await(() -> dialogs("아직 승선 처리가 되지 않았습니다") == 2);
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertEquals(n, server.boardings().size());
    }

    @Test
    public void headerButtonsAndIdleReturnHomeExceptOnHome() {
        knownMember();
        // An empty operation lets every listed screen be built without going through the list.
        Session.get().operation = new com.dalvario.smartboarding.net.model.Operation();
        Class<?>[] screens = {ShipListActivity.class, PhoneEntryActivity.class, AuthActivity.class,
                ReserveDetailActivity.class, ReserveDoneActivity.class};
        for (Class<?> cls : screens) {
            // The home button must close each screen and start HomeActivity.
            ActivityController<?> c = build(cls);
            c.get().findViewById(R.id.btn_home).performClick();
            assertHome(c);
            c = build(cls);
            c.get().findViewById(R.id.btn_prev).performClick();
            if (cls == ReserveDoneActivity.class) { assertHome(c); }          // done: back means home
            else { assertTrue(cls.getSimpleName(), c.get().isFinishing()); c.pause().stop().destroy(); }
            assertNull(shadowOf(c.get()).getNextStartedActivity());
            c = build(cls);
            // The idle timeout: after 89 seconds the screen is still open, after 90 it returns
            // home.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(89));
            assertFalse(cls.getSimpleName(), c.get().isFinishing());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertHome(c);
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The home screen has no such timeout; three minutes pass without it closing or starting
        // anything.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertFalse(home.isFinishing());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    // ── helpers ──

    private void register() {
        // A one-element array lets the callback hand back the reference id.
        String[] ref = {null};
        MemberApi.register(Kiosk.app(), new HashMap<>(Map.of("name", "홍길동", "mobile", MOBILE, "gender", "M",
                "birthday", "19900102", "finger_number", "1", "finger_print", "registered-template")), new Cb<String>() {
            @Override public void ok(String r) { ref[0] = r; }
            // A registration error throws an AssertionError carrying the server message.
            @Override public void err(String m) { throw new AssertionError(m); }
        });
        // Registration replies in the background, so the test waits for the reference id.
        Kiosk.await(() -> ref[0] != null);
    }

    /** The member and mobile as PhoneEntryActivity leaves them in the session. */
    private void knownMember() {
        register();
        Member m = new Member();
        // Copies the fields the server stored for this mobile, including the reference id whose
        // absence makes AuthActivity turn back.
        Map<String, String> s = server.memberByMobile(MOBILE);
        m.reference_id = s.get("reference_id"); m.name = s.get("name"); m.gender = s.get("gender"); m.birthday = s.get("birthday");
        Session.get().member = m;
        Session.get().mobile = MOBILE;
    }

    private ReserveDetailActivity detail(String ship) {
        ShipListActivity list = Robolectric.buildActivity(ShipListActivity.class).setup().get();
        // The click picks the sailing; its started intent is discarded and the detail screen is
        // built directly.
        card(list, ship).performClick();
        shadowOf(list).getNextStartedActivity();
        // The member is set only when the session lacks one, so a repeat call keeps the first.
        if (Session.get().member == null) knownMember();
        return Robolectric.buildActivity(ReserveDetailActivity.class).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<?> build(Class<?> cls) {
        // The unchecked cast lets one helper build any of the screen classes.
        return Robolectric.buildActivity((Class<Activity>) cls).setup();
    }

    /** The screen closed and asked for home; then it goes as Android ends a finished screen. */
    private static void assertHome(ActivityController<?> c) {
        Activity a = (Activity) c.get();
        assertTrue(a.getClass().getSimpleName(), a.isFinishing());
        // Exactly one activity was started, HomeActivity, with nothing after it.
        assertEquals(HomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(a).getNextStartedActivity());
        c.pause().stop().destroy();
    }

    private <T extends Activity> T start(Activity from, Class<T> cls) {
        Intent i = shadowOf(from).getNextStartedActivity();
        // Checks the intent's target before building the screen from that intent, so its extras
        // reach the new activity.
        assertEquals(cls.getName(), i.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(cls, i).setup();
        open.add(c);
        return c.get();
    }

    /** Three fingers the server does not know; the SMS button shows only after the third. */
    private static void failFingerThreeTimes(AuthActivity auth) {
        // Every status text is recorded, so short-lived messages are not missed between polls.
        List<String> said = new ArrayList<>();
        ((TextView) auth.findViewById(R.id.tv_status)).addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
            @Override public void onTextChanged(CharSequence s, int a, int b, int c) {}
            @Override public void afterTextChanged(Editable s) { said.add(s.toString()); }
        });
        // Starts capture; each placed finger below is a blank 16x16 image that matches no
        // registered template.
        auth.findViewById(R.id.btn_finger).performClick();
        // Status marks expected after the first, second and third failures.
        for (String mark : new String[]{"(1/3)", "(2/3)", "3회 실패"}) {
            // The SMS button stays hidden before each attempt, the third included.
            assertEquals(View.GONE, auth.findViewById(R.id.btn_otp).getVisibility());
            FingerReader.placeFinger(Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
            Kiosk.await(() -> said.stream().anyMatch(t -> t.contains(mark)));
        }
        assertTrue(auth.findViewById(R.id.btn_otp).isShown());
    }

    /** Asks for the code by SMS; a wrong code first (if asked) is refused, then the sent code passes. */
    private ReserveDetailActivity smsCode(AuthActivity auth, boolean wrongFirst) {
        // Requests a code by SMS; the dialog for entering it follows.
        auth.findViewById(R.id.btn_otp).performClick();
        if (wrongFirst) {
            enterCode(false);
            // A wrong code gives a toast and leaves the screen open with nothing started.
            Kiosk.await(() -> "인증 실패: 인증번호가 일치하지 않습니다.".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(auth.isFinishing());
            assertNull(shadowOf(auth).peekNextStartedActivity());
            // The code is requested again, which opens a new dialog.
            auth.findViewById(R.id.btn_otp).performClick();
        }
        enterCode(true);
        // The right code finishes AuthActivity, and the detail screen is built from the intent it
        // sent.
        Kiosk.await(auth::isFinishing);
        return start(auth, ReserveDetailActivity.class);
    }

    /** Types the code the server sent (or another one) into the SMS dialog. */
    private void enterCode(boolean right) {
        Kiosk.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        // The wrong code is 000000 unless the server sent exactly that, in which case it is
        // 111111, so it never equals the sent code.
        String sent = server.lastOtp(MOBILE), code = right ? sent : ("000000".equals(sent) ? "111111" : "000000");
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) Kiosk.find(d.getWindow().getDecorView(), v -> v instanceof EditText)).setText(code);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the named chips in the filter dialog and applies it. */
    private static void applyFilter(String... chips) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Kiosk.tap finds each chip by its text.
        for (String c : chips) Kiosk.tap(d, c);
        Kiosk.tap(d, "적용");
    }

    private static String pills(Activity a) {
        return text(a, R.id.pill_type) + " " + text(a, R.id.pill_species) + " " + text(a, R.id.pill_region) + " " + text(a, R.id.pill_all);
    }

    private String lastBoarding(String... keys) {
        // The most recent boarding the server recorded; the list must not be empty.
        Map<String, String> b = server.boardings().get(server.boardings().size() - 1);
        StringBuilder sb = new StringBuilder();
        // Values are joined by single spaces, and an absent key gives "null".
        for (String k : keys) sb.append(sb.length() > 0 ? " " : "").append(b.get(k));
        return sb.toString();
    }

    private static int count(ShipListActivity a) {
        // The adapter count reflects the data even before cards are laid out.
        return ((RecyclerView) a.findViewById(R.id.list)).getAdapter().getItemCount();
    }

    private static void awaitCount(ShipListActivity a, int n) {
        // The child count is checked too, so later card lookups see laid-out cards and not just
        // loaded data.
        Kiosk.await(() -> count(a) == n && ((RecyclerView) a.findViewById(R.id.list)).getChildCount() == n);
    }

    /** The card of that ship, once the list shows it. */
    private static View card(ShipListActivity a, String ship) {
        RecyclerView rv = a.findViewById(R.id.list);
        View[] hit = {null};
        Kiosk.await(() -> {
            // Polls the laid-out cards for one whose name matches exactly.
            for (int i = 0; i < rv.getChildCount(); i++) {
                View c = rv.getChildAt(i);
                if (ship.equals(text(c, R.id.tv_ship_name))) { hit[0] = c; return true; }
            }
            return false;
        });
        return hit[0];
    }

    private static Dialog awaitDialog(String text) {
        // Waits for a showing latest dialog whose view tree has a TextView containing the text.
        Kiosk.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Kiosk.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> has(v, text)) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static int dialogs(String text) {
        int n = 0;
        // Counts across every dialog shown so far, not only the latest, so repeated dialogs can be
        // told apart.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (Kiosk.find(d.getWindow().getDecorView(), v -> has(v, text)) != null) n++;
        return n;
    }

    /**
     * Substring match on any TextView, buttons included.
     */
    private static boolean has(View v, String t) { return v instanceof TextView && ((TextView) v).getText().toString().contains(t); }

    private static String text(Activity a, int id) { return text(a.getWindow().getDecorView(), id); }

    private static String text(View root, int id) {
        View v = root.findViewById(id);
        // Returns null when the id is missing or its view is not a TextView.
        return v instanceof TextView ? ((TextView) v).getText().toString() : null;
    }
}
