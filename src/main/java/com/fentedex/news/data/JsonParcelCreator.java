package com.fentedex.news.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * Parcels a bean as its JSON, the form the API sends it in, so every field goes across.
 */
final class JsonParcelCreator<T> implements Parcelable.Creator<T> {

    private static final Gson GSON = new Gson();

    private final Class<T> type;

    JsonParcelCreator(Class<T> type) {
        this.type = type;
    }

    static void write(Object bean, Parcel dest) {
        // One string per bean, so createFromParcel must read exactly one string.
        dest.writeString(GSON.toJson(bean));
    }

    @Override
    public T createFromParcel(Parcel source) {
        return GSON.fromJson(source.readString(), type);
    }

    @Override
    @SuppressWarnings("unchecked")
    public T[] newArray(int size) {
        // Builds a real T[] by reflection, since a generic array cannot be created with new.
        return (T[]) java.lang.reflect.Array.newInstance(type, size);
    }
}
