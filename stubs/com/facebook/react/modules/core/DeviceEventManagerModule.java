// Stand-in for React Native's host (com.facebook.react:react-android needs its native libraries, which the JVM lacks).
package com.facebook.react.modules.core;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;

public class DeviceEventManagerModule {
  /** The JS device event emitter: records each event it is sent, in order. */
  public static class RCTDeviceEventEmitter {
    private final List<Map.Entry<String, Object>> mEvents = new ArrayList<>();

    public synchronized void emit(String eventName, @Nullable Object data) {
      mEvents.add(new AbstractMap.SimpleEntry<>(eventName, data));
    }

    public synchronized List<Map.Entry<String, Object>> getEvents() {
      return new ArrayList<>(mEvents);
    }
  }
}
