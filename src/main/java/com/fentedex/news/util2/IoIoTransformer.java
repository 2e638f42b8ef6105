package com.fentedex.news.util2;

public final class IoIoTransformer implements d.b.t {

    public static final d.b.t INSTANCE = new IoIoTransformer();

    /**
     * Both subscription and delivery use the same scheduler, so results never reach the main
     * thread.
     */
    @Override
    public d.b.s a(d.b.n upstream) {
        return upstream
                .subscribeOn(d.b.j.a_2.b())
                .observeOn(d.b.j.a_2.b());
    }

    private IoIoTransformer() {
    }

}
