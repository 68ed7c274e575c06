/*
 * Checks that starting the app under Robolectric leaves Instabug built with the configured color,
 * a React host without developer support on the index module whose packages give exactly the
 * PlusStripe and GooglePay modules and views, and MainActivity as launcher with component
 * belbefen. The second test draws the launch screen at two sizes into bitmaps and reads pixels to
 * check the colors and where their boundary falls.
 */
package com.facebook.react;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;

import com.belbefen.MainActivity;
import com.belbefen.MainApplication;
import com.belbefen.R;
import com.belbefen.SplashGradient;
import com.belbefen.googlepay.GooglePayPackage;
import com.belbefen.stripe.PlusStripePackage;
import com.facebook.react.shell.MainReactPackage;
import com.instabug.library.Instabug;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

/** App start and launch screen. In com.facebook.react, where ReactNativeHost's and ReactActivity's protected members are read. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void appStartsWithInstabugAndItsReactPackages() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // The static app field must hold the very application Robolectric created.
        assertSame(app, MainApplication.app);
        assertTrue(Instabug.isBuilt());
        assertEquals(Color.parseColor(app.getString(R.string.instabugColor)), Instabug.getPrimaryColor());

        ReactNativeHost host = app.getReactNativeHost();
        assertEquals(false, host.getUseDeveloperSupport());
        assertEquals("index", host.getJSMainModuleName());
        HostPart part = new HostPart();
        // Package order fixes the key order of HostPart's linked maps, so the module and view
        // manager lists below follow it.
        assertEquals(Arrays.asList(MainReactPackage.class, PlusStripePackage.class, GooglePayPackage.class),
                Arrays.asList(part.packages.stream().map(Object::getClass).toArray()));
        assertEquals("[PlusStripe, GooglePay]", part.modules.keySet().toString());
        assertEquals("[RCTPlusCardPicker, RCTGooglePayButton]", part.viewManagers.keySet().toString());

        PackageManager packageManager = app.getPackageManager();
        assertEquals(MainActivity.class.getName(),
                packageManager.getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName());
        assertEquals("belbefen", ((ReactActivity) part.activity).getMainComponentName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void splashFillsItsBoundsWithAHardEdgedGradient() {
        // A plain activity is enough: only the layout's inflation and drawing are checked.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View splash = LayoutInflater.from(activity).inflate(R.layout.launch_screen, null);
        assertTrue(splash instanceof SplashGradient);
        int primary = activity.getColor(R.color.primaryColor);
        int secondary = activity.getColor(R.color.secondaryColor);

        Bitmap tall = draw(splash, 1000, 2000);
        assertEquals(primary, tall.getPixel(0, 0));
        // At 1000x2000 the right-hand column is still primary at y 960 but secondary at 999, so
        // the boundary crosses it within those 40 rows, and exact colors on both sides show no
        // blending.
        assertEquals(primary, tall.getPixel(999, 960));
        assertEquals(secondary, tall.getPixel(999, 1999));
        assertEquals(secondary, tall.getPixel(999, 999));
        // At 2000x1000 the edge moves: the same point falls well before it.
        assertEquals(primary, draw(splash, 2000, 1000).getPixel(999, 999));
    }

    private static Bitmap draw(View view, int width, int height) {
        // Exact measure specs fix the view's size, so its gradient edge is placed for these
        // dimensions; the same view is reused with new ones.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
