/*
 * Exercises the load-state wrapper on its own, without the app. register puts a load layout in the
 * parent where the content view sat and opens on the default callback. showCallback switches to
 * another callback that was added, and showSuccess returns to the content alone. The reload
 * listener collects each view it is handed, so the test can count which clicks count as reloads.
 */
package com.fentedex.news.widget.loadstate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fentedex.news.R;
import com.fentedex.news.widget.loadstate.callback.ErrorCallback;
import com.fentedex.news.widget.loadstate.callback.LoadingCallback;
import com.fentedex.news.widget.loadstate.core.ContentView;
import com.fentedex.news.widget.loadstate.core.LoadService;
import com.fentedex.news.widget.loadstate.core.LoadServiceBuilder;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoadServiceTest {

    @Test
    public void registerWrapsTheViewAndSwitchesStates() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        View content = new View(parent.getContext());
        parent.addView(content);
        List<View> reloads = new ArrayList<>();
        LoadServiceBuilder.Builder builder = new LoadServiceBuilder.Builder()
                .addCallback(new LoadingCallback())
                .addCallback(new ErrorCallback());
        builder.defaultCallback = LoadingCallback.class;
        // reloads::add records each view the reload listener receives.
        LoadService service = builder.build().register(content, reloads::add);

        // The load layout takes the content's place and opens on the default state.
        assertSame(service.loadLayout, parent.getChildAt(0));
        assertSame(LoadingCallback.class, service.loadLayout.getCurrentCallback());
        // While a state is shown, the content stays in the layout but invisible, so child 0 is the
        // content and child 1 is the state view.
        assertEquals(View.INVISIBLE, content.getVisibility());
        // A click on the loading state does not reach the listener, so the list stays empty.
        service.loadLayout.getChildAt(1).performClick();
        assertEquals(0, reloads.size());

        service.showCallback(ErrorCallback.class);
        // A new state replaces child 1 instead of stacking on it, so the count stays at 2.
        assertEquals(2, service.loadLayout.getChildCount());
        View error = service.loadLayout.getChildAt(1);
        assertEquals("Something went wrong", ((TextView) error.findViewById(R.id.title)).getText().toString());
        error.performClick();
        // A click on the error state does reach the listener, exactly once.
        assertEquals(1, reloads.size());

        service.showSuccess();
        assertSame(ContentView.class, service.loadLayout.getCurrentCallback());
        // showSuccess removes the state view and leaves only the content, visible again;
        // ContentView stands for that state.
        assertEquals(1, service.loadLayout.getChildCount());
        assertEquals(View.VISIBLE, content.getVisibility());
    }

    /**
     * A builder with no callbacks refuses a request for ErrorCallback with
     * IllegalArgumentException, so a state must be added before it can be shown.
     */
    @Test(expected = IllegalArgumentException.class)
    public void aStateNotAddedIsRefused() {
        View content = new View(RuntimeEnvironment.getApplication());
        new LoadServiceBuilder.Builder().build().register(content, v -> { }).showCallback(ErrorCallback.class);
    }
}
