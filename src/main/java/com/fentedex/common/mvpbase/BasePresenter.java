/*
 * Builds the MVP screens' presenters by reflection. attach reads the view class's generic
 * superclass, instantiates its first type argument as the presenter and its second as the model,
 * and passes both with the view to setVM. The view is held weakly, and detachView disposes the
 * registered subscriptions, so work that runs after a screen is gone sees getView() return null.
 */
package com.fentedex.common.mvpbase;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Holds the model and a weak reference to the view; getView() is null once the view is gone.
 */
public abstract class BasePresenter<M extends BaseModel, V extends BaseView> {
    protected M model;
    private WeakReference<V> viewRef;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public void setVM(V view, M model) {
        this.viewRef = new WeakReference<>(view);
        this.model = model;
    }

    public V getView() {
        return viewRef != null ? viewRef.get() : null;
    }

    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    public void detachView() {
        // clear() disposes the subscriptions but keeps the container usable for later additions.
        disposables.clear();
        if (viewRef != null) {
            viewRef.clear();
        }
    }

    /**
     * Creates the index-th type argument of the first generic superclass of owner, as the screens
     * name their presenter and model there.
     */
    @SuppressWarnings("unchecked")
    static <T> T create(Object owner, int index) {
        Class<?> type = owner.getClass();
        while (type != null) {
            Type superType = type.getGenericSuperclass();
            if (superType instanceof ParameterizedType) {
                Type[] args = ((ParameterizedType) superType).getActualTypeArguments();
                // A type argument that is not a plain class, such as a type variable, is skipped
                // and the walk goes one class up. For example, MainActivity extends
                // BaseActivity<MainPresenter, MainModel> yields MainPresenter for index 0.
                if (args.length > index && args[index] instanceof Class) {
                    try {
                        // Needs an accessible no-argument constructor; reflective failures become
                        // IllegalStateException.
                        return (T) ((Class<?>) args[index]).newInstance();
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            type = type.getSuperclass();
        }
        // With no matching superclass, attach returns null and binds nothing.
        return null;
    }

    @SuppressWarnings("unchecked")
    static <P extends BasePresenter> P attach(Object view) {
        P presenter = create(view, 0);
        if (presenter != null) {
            presenter.setVM((BaseView) view, create(view, 1));
        }
        return presenter;
    }
}
