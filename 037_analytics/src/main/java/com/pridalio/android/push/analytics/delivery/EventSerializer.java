/*
 * Converts AnalyticsEvent objects to and from byte arrays with standard Java object serialization,
 * which gives the file-backed ObjectQueue its storage format.
 */
package com.pridalio.android.push.analytics.delivery;

import androidx.annotation.NonNull;

import com.pridalio.android.push.analytics.AnalyticsEvent;
import com.pridalio.android.push.analytics.queue.BaseObjectQueue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class EventSerializer implements BaseObjectQueue.Serializer {

    public byte[] toBytes(@NonNull AnalyticsEvent transfer) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(baos);
        out.writeObject(transfer);
        return baos.toByteArray();
    }


    /**
     * Reads back what toBytes wrote. Bytes from a class with a different serialVersionUID fail
     * with InvalidClassException, and data holding some other object fails the cast.
     */
    public AnalyticsEvent fromBytes(@NonNull byte[] bytes) throws IOException, ClassNotFoundException {
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        ObjectInputStream in = new ObjectInputStream(bais);
        return (AnalyticsEvent) in.readObject();
    }


    @Override
    public Object deserialize(@NonNull byte[] bytes) throws IOException, ClassNotFoundException {
        return fromBytes(bytes);
    }


    @Override
    public byte[] serialize(@NonNull Object object) throws IOException {
        // Any object other than an AnalyticsEvent throws ClassCastException here.
        return toBytes((AnalyticsEvent) object);
    }
}
