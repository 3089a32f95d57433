package com.draranor.audio_video_manager._enum;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

/**
 * The user's tier. CustomApplication sets it from the saved purchase flags, PurchaseManager
 * changes it, and screens read or observe it. Its callers reach the one holder under several
 * names (Companion, INSTANCE, instance, current, Manager, Status).
 */
public class User {

    public enum Type {
        FREE, AD_FREE, SUBSCRIBED
    }

    public static final MutableLiveData<Type> currentType = new MutableLiveData<>(Type.FREE);

    public static final User Companion = new User();
    public static final User INSTANCE = Companion;
    public static final User instance = Companion;
    public static final User current = Companion;
    public static final User Manager = Companion;
    public static final User Status = Companion;

    private User() {
    }

    public Type getType() {
        return currentType.getValue();
    }

    public Type getCurrentType() {
        return getType();
    }

    public Type getUserType() {
        return getType();
    }

    public void setType(Type type) {
        currentType.postValue(type);
    }

    public void observe(LifecycleOwner owner, Observer<Type> observer) {
        currentType.observe(owner, observer);
    }

    public void observeType(LifecycleOwner owner, Observer<Type> observer) {
        observe(owner, observer);
    }

    public void observeUserType(LifecycleOwner owner, Observer<Type> observer) {
        observe(owner, observer);
    }
}
