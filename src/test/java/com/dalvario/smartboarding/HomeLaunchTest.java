package com.dalvario.smartboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.dalvario.smartboarding.ui.HomeActivity;
import com.dalvario.smartboarding.ui.reserve.ShipListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HomeLaunchTest {
    private StandInServer server;

    /**
     * A fresh server for each test, stopped afterwards, so no state carries between tests.
     */
    @Before public void up() { server = Kiosk.serve(); }
    @After public void down() { server.stop(); }

    @Test
    public void launcherStartsHomeAndReserveCardOpensShipList() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(Kiosk.app().getPackageName());
        // Because the intent names this package, only this app's launcher activity can match.
        ResolveInfo ri = Kiosk.app().getPackageManager().resolveActivity(main, 0);
        assertEquals(HomeActivity.class.getName(), ri.activityInfo.name);

        // Built with the launcher intent itself, so the screen starts as a real launch would.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, main).setup().get();
        assertTrue(home.findViewById(R.id.card_reserve).isShown());
        assertTrue(home.findViewById(R.id.card_register).isShown());

        home.findViewById(R.id.card_reserve).performClick();
        Kiosk.next(home, ShipListActivity.class);
    }
}
