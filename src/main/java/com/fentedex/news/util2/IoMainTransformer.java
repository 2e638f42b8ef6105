package com.fentedex.news.util2;

public final class IoMainTransformer implements d.b.t {

    public static final d.b.t INSTANCE = new IoMainTransformer();

    /**
     * Upstream work runs on the first scheduler, results are delivered on the second; swapping the
     * two calls changes which thread sees the results.
     */
    @Override
    public d.b.s a(d.b.n upstream) {
        return upstream
                .subscribeOn(d.b.j.a_2.b())
                .observeOn(d.b.a.b.a_2.a());
    }

    private IoMainTransformer() {
    }

}
