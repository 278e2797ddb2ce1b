/*
 * Pins several baselib utilities. DataCleanManager formats byte counts in K, M, GB and TB, and
 * DeviceUuidFactory builds request headers with an open counter and the privacy-policy answer.
 * DimenUtils reports the display's real height without changing the app's own height, and
 * BaseMvpFragment keeps its presenter while the page waits on the back stack.
 */
package com.renvenia.baselib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.renvenia.baselib.base.BaseMvpFragment;
import com.renvenia.baselib.mvp.BasePresenterImpl;
import com.renvenia.baselib.mvp.IBaseView;
import com.renvenia.baselib.utils.DataCleanManager;
import com.renvenia.baselib.utils.DeviceUuidFactory;
import com.renvenia.baselib.utils.DimenUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest {

    @Test
    public void sizesAreFormattedInTheirUnit() {
        // Below 1024 bytes the size shows as "0K" without decimals; from 1024 on, two decimals are
        // shown in the largest unit that fits.
        assertEquals("0K", DataCleanManager.getFormatSize(1023));
        assertEquals("1.00K", DataCleanManager.getFormatSize(1024));
        assertEquals("1.50M", DataCleanManager.getFormatSize(1.5 * 1024 * 1024));
        assertEquals("5.00GB", DataCleanManager.getFormatSize(5.0 * 1024 * 1024 * 1024));
        assertEquals("2.00TB", DataCleanManager.getFormatSize(2.0 * 1024 * 1024 * 1024 * 1024));
    }

    @Test
    public void homeHeadersCountOpensAndCarryThePolicyAnswer() {
        // Open binds the factory to the application; ResetPrivacyPolicy returns the answer to "no"
        // so the test does not depend on earlier state.
        DeviceUuidFactory.Open(RuntimeEnvironment.getApplication());
        DeviceUuidFactory.ResetPrivacyPolicy();
        // With true the headers carry OpenCount, and each such call raises it by one.
        Map<String, String> first = DeviceUuidFactory.GetHttpHeaders(true);
        Map<String, String> second = DeviceUuidFactory.GetHttpHeaders(true);
        assertEquals(Integer.parseInt(first.get("OpenCount")) + 1, Integer.parseInt(second.get("OpenCount")));
        assertEquals("no", second.get("PrivacyPolicy"));
        // With false there is no OpenCount, though PrivacyPolicy is still present.
        assertNull(DeviceUuidFactory.GetHttpHeaders(false).get("OpenCount"));

        DeviceUuidFactory.AgreePrivacyPolicy();
        assertEquals("yes", DeviceUuidFactory.GetHttpHeaders(false).get("PrivacyPolicy"));
    }

    @Test
    public void realScreenSizeLeavesTheAppsSizeAlone() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int height = DimenUtils.getDisplayHeight();
        // Only the real height is changed, by 100 px, so the real-size query sees it while
        // getDisplayHeight keeps its earlier value.
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRealHeight(height + 100);
        assertEquals(height + 100, DimenUtils.getDisplayRealHeight(activity));
        assertEquals(height, DimenUtils.getDisplayHeight());
    }

    /**
     * A minimal page with an empty presenter; the recorder dialog layout is used only so that
     * there is something to inflate.
     */
    public static class Page extends BaseMvpFragment<BasePresenterImpl<IBaseView>> {
        @Override
        protected BasePresenterImpl<IBaseView> createPresenter() {
            return new BasePresenterImpl<IBaseView>() {
            };
        }

        @Override
        protected int getLayoutId() {
            return R.layout.nls_dialog_recorder;
        }

        @Override
        protected void initView(View view) {
        }

        @Override
        protected void onNewCreate() {
        }
    }

    @Test
    public void presenterStaysWhileAPageWaitsOnTheBackStack() {
        FragmentManager fragments = Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager();
        Page page = new Page();
        // commitNow attaches the first page at once, before the replace is queued.
        fragments.beginTransaction().add(android.R.id.content, page).commitNow();
        // Replacing onto the back stack destroys the first page's view but keeps the fragment.
        fragments.beginTransaction().replace(android.R.id.content, new Page()).addToBackStack(null).commit();
        fragments.executePendingTransactions();
        // Popping recreates the view; a presenter that is still present shows it was not dropped
        // when the view was destroyed.
        fragments.popBackStackImmediate();
        assertNotNull(page.getView());
        assertNotNull(page.getPresenter());
    }
}
