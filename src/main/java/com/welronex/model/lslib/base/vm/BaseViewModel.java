package com.welronex.model.lslib.base.vm;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * ViewModel基类: the page observes defaultEvent and hands each non-null value to refreshView. The
 * page also adds it as an observer of its lifecycle.
 *
 * @param <T> type of the values sent through defaultEvent
 */
public class BaseViewModel<T> extends ViewModel implements LifecycleObserver {

    /**
     * Final, so every observer of the page stays on this one LiveData for the ViewModel's whole
     * life.
     */
    private final MutableLiveData<T> defaultEvent = new MutableLiveData<>();

    /**
     * 默认事件; set or post a value to refresh the page.
     */
    public MutableLiveData<T> getDefaultEvent() {
        return defaultEvent;
    }

    /**
     * A factory that hands back the given instance, so ViewModelProvider keeps that one for the
     * page (or the one it already holds for the same class).
     */
    public static ViewModelProvider.Factory createViewModelFactory(final BaseViewModel<?> viewModel) {
        return new ViewModelProvider.Factory() {
            @NonNull
            @Override
            @SuppressWarnings("unchecked")
            public <VM extends ViewModel> VM create(@NonNull Class<VM> modelClass) {
                // modelClass is ignored and the cast is unchecked, so this factory only fits a
                // request for the instance's own class or a supertype of it.
                return (VM) viewModel;
            }
        };
    }
}
