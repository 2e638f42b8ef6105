/*
 * Checks that the shared RxBus delivers each posted event only to subscribers of its type. The
 * subscriber from SingletonHolder.getInstance() receives posts made through getDefault(), so both
 * reach the same bus here.
 */
package com.fentedex.news.util2;

import static org.junit.Assert.assertEquals;

import com.fentedex.news.base2.BaseHolder;
import com.fentedex.news.base2.TextHolder;

import io.reactivex.subscribers.TestSubscriber;

import org.junit.Test;

public class RxBusTest {

    /**
     * A second BaseHolder subtype, so the filtering by type can be seen.
     */
    static class OtherHolder extends BaseHolder {
    }

    @Test
    public void subscribersGetOnlyTheirEventTypeFromTheSharedBus() {
        TestSubscriber<TextHolder> texts = RxBus.SingletonHolder.getInstance().toObservable(TextHolder.class).test();
        TestSubscriber<OtherHolder> others = RxBus.getDefault().toObservable(OtherHolder.class).test();

        TextHolder event = new TextHolder();
        RxBus.getDefault().post(event);
        RxBus.getDefault().post(new OtherHolder());

        // TextHolder got only its own event, not the OtherHolder posted after it.
        texts.assertValue(event);
        assertEquals(1, others.valueCount());
        texts.dispose();
        RxBus.getDefault().post(new TextHolder());
        // After dispose the new post is not delivered, so the count stays at 1.
        assertEquals(1, texts.valueCount());
    }
}
