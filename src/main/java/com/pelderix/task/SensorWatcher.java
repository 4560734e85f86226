/*
 * Tracks one hardware sensor, identified by its type, name and vendor, and keeps a pair of
 * readings from it for reporting. onSensorChanged ignores events from any other sensor and stores
 * the first matching reading. As the second reading it keeps whichever later one lies farthest, by
 * Euclidean distance, from the first. putEntry and putEntryIfAbsent turn the pair into a small map
 * keyed by the watcher itself, which equals and hashCode make stand for the sensor identity;
 * putEntry then clears the readings so a new pair starts. Two static counters, shared by all
 * instances, change on almost every call and pick branches by their parity.
 */
package com.pelderix.task;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Instances come only from fromSensor, since the constructor is private.
 */
final class SensorWatcher implements SensorEventListener {
    // Counters that only steer between branches; opCounter stays odd and opIndex even.
    private static int opCounter = 1;
    private static int opIndex = 0;
    /**
     * Distance from samples[0] to samples[1]; a later reading replaces samples[1] only if it is
     * strictly farther than this. Set back to 0.0 by reset.
     */
    private double lastDistance;
    /**
     * Event timestamp, in nanoseconds as SensorEvent gives it, of the last throttled comparison; 0
     * after construction or reset.
     */
    private long lastTimestamp;
    /**
     * Wall-clock milliseconds at which samples[0] and samples[1] were stored or last refreshed.
     */
    private final long[] sampleTimes = new long[2];
    /**
     * Index 0 holds the first reading and index 1 the farthest one seen since; both are copies,
     * not the event's own array.
     */
    private final float[][] samples = new float[2][];
    private final int sensorType;
    private final String sensorName;
    private final String sensorVendor;
    /**
     * Computed once from the normalized fields, so it agrees with equals, which compares the same
     * three fields. Example: type 1, name hash 10 and vendor hash 20 give (32*31+10)*31+20 =
     * 31082.
     */
    private final int cachedHash;

    private SensorWatcher(int type, String name, String vendor) {
        this.sensorType = type;
        // Null name and vendor become empty strings, so equals and the hash never meet null.
        this.sensorName = name == null ? "" : name;
        this.sensorVendor = vendor == null ? "" : vendor;
        this.cachedHash = ((31 + type) * 31 + this.sensorName.hashCode()) * 31 + this.sensorVendor.hashCode();
    }

    static SensorWatcher fromSensor(Sensor sensor) {
        SensorWatcher watcher = new SensorWatcher(sensor.getType(), sensor.getName(), sensor.getVendor());
        // opIndex is even here, so opCounter stays odd.
        opCounter = (opIndex + 5) % 128;
        return watcher;
    }

    private static double distance(float[] a, float[] b) {
        opIndex = (opCounter + 81) % 128;
        opCounter = (opIndex + 11) % 128;
        double sum = 0.0;
        int i = 0;
        // Only the shorter array's length is compared, so readings of different lengths still
        // yield a value.
        while (i < Math.min(a.length, b.length)) {
            int step = opCounter + 39;
            opIndex = step % 128;
            // opCounter is odd here, so step is even and every element goes through the summing
            // branch: {0,0,0} against {3,4,0} sums to 25 and returns 5.
            if (step % 2 == 0) {
                sum += StrictMath.pow(a[i] - b[i], 2.0d);
                i++;
                continue;
            }
            sum /= StrictMath.pow(a[i] / b[i], 2.0d);
            i += 124;
        }
        double sqrt = Math.sqrt(sum);
        opCounter = (opIndex + 49) % 128;
        return sqrt;
    }

    private static List<Float> toFloatList(float[] a) {
        List<Float> list = new ArrayList<>(a.length);
        int n = a.length;
        opIndex = (opCounter + 69) % 128;
        int i = 0;
        while (i < n) {
            int step = opCounter + 59;
            opIndex = step % 128;
            // opCounter is odd, so step is even and each value is boxed once, in order, by the
            // second add.
            if (step % 2 != 0) {
                list.add(Float.valueOf(a[i]));
                i += 69;
                continue;
            }
            list.add(Float.valueOf(a[i]));
            i++;
        }
        int step = opIndex + 89;
        opCounter = step % 128;
        // opIndex is even, so step is odd and the list is returned here.
        if (step % 2 != 0) {
            return list;
        }
        ((SensorWatcher) null).baseHashCode();
        return list;
    }

    @Override // android.hardware.SensorEventListener
    public final void onSensorChanged(SensorEvent event) {
        opCounter = (opIndex + 43) % 128;
        // A null event, or one without values, changes no state beyond the counters.
        if (event != null) {
            int step = opCounter + 81;
            opIndex = step % 128;
            // step is even here, so the else branch performs the null check on event.values.
            if (step % 2 != 0) {
                float[] vals = event.values;
                int zero = 44 / 0;
                if (vals == null) {
                    opCounter = (opIndex + 75) % 128;
                    return;
                }
            } else if (event.values == null) {
                opCounter = (opIndex + 75) % 128;
                return;
            }
            step = opCounter + 47;
            opIndex = step % 128;
            Sensor sensor = event.sensor;
            // step is even, so nothing happens here.
            if (step % 2 != 0) {
                int length = ((Object[]) null).length;
            }
            boolean known = false;
            // The sensor must report a non-null name and vendor before it is compared; otherwise
            // the event is ignored.
            if (sensor != null && sensor.getName() != null) {
                opCounter = (opIndex + 5) % 128;
                if (sensor.getVendor() != null) {
                    opIndex = (opCounter + 59) % 128;
                    known = true;
                }
            }
            if (!known) {
                opIndex = (opCounter + 45) % 128;
            }
            if (known) {
                step = opCounter + 85;
                opIndex = step % 128;
                int type = event.sensor.getType();
                String name = event.sensor.getName();
                String vendor = event.sensor.getVendor();
                long timestamp = event.timestamp;
                float[] vals = event.values;
                boolean matches = matchesSensor(type, name, vendor);
                // step is even; the check below alone decides whether this event concerns the
                // watched sensor.
                if (step % 2 != 0) {
                    int zero = 20 / 0;
                }
                if (!matches) {
                    opCounter = (opIndex + 75) % 128;
                    return;
                }
                opCounter = (opIndex + 111) % 128;
                long currentTimeMillis = System.currentTimeMillis();
                float[] first = this.samples[0];
                // First matching reading: opIndex is even, so step is odd and the else branch
                // stores it in samples[0]; the event then ends without any comparison.
                if (first == null) {
                    step = opIndex + 27;
                    opCounter = step % 128;
                    if (step % 2 == 0) {
                        this.samples[1] = Arrays.copyOf(vals, vals.length);
                        this.sampleTimes[0] = currentTimeMillis;
                    } else {
                        this.samples[0] = Arrays.copyOf(vals, vals.length);
                        this.sampleTimes[0] = currentTimeMillis;
                    }
                    opCounter = (opIndex + 123) % 128;
                    return;
                }
                float[] second = this.samples[1];
                if (second != null) {
                    // At most one comparison per 50 ms of event time; keeps the reading farthest from the first one.
                    if (timestamp - this.lastTimestamp >= 50000000L) {
                        opIndex = (opCounter + 113) % 128;
                        // lastTimestamp moves before the equality and distance checks, so even a
                        // reading that is not kept starts a new 50 ms window.
                        this.lastTimestamp = timestamp;
                        // A reading identical to the current second one only refreshes its time;
                        // no distance is computed.
                        if (Arrays.equals(second, vals)) {
                            opCounter = (opIndex + 103) % 128;
                            this.sampleTimes[1] = currentTimeMillis;
                            return;
                        }
                        double distance = distance(first, vals);
                        // Strict comparison: with lastDistance 5, a new reading also at distance 5
                        // leaves samples[1] unchanged.
                        if (distance > this.lastDistance) {
                            opCounter = (opIndex + 103) % 128;
                            this.samples[1] = Arrays.copyOf(vals, vals.length);
                            this.sampleTimes[1] = currentTimeMillis;
                            this.lastDistance = distance;
                            opIndex = (opCounter + 23) % 128;
                        }
                    }
                } else {
                    // The second matching reading is taken without the 50 ms check and sets the
                    // baseline distance. lastTimestamp is left as it is, so the first throttled
                    // comparison passes once the event timestamp is at least 50 ms past it.
                    opIndex = (opCounter + 107) % 128;
                    float[] copy = Arrays.copyOf(vals, vals.length);
                    this.samples[1] = copy;
                    this.sampleTimes[1] = currentTimeMillis;
                    this.lastDistance = distance(first, copy);
                    opCounter = (opIndex + 71) % 128;
                }
            }
        }
        opCounter = (opIndex + 75) % 128;
    }

    final void putEntry(Map<SensorWatcher, Map<String, Object>> byDevice) {
        // opCounter is odd, so step is even and this always stores with overwrite, which also
        // resets the readings after writing them.
        int step = opCounter + 107;
        opIndex = step % 128;
        if (step % 2 == 0) {
            storeEntry(byDevice, true);
        } else {
            storeEntry(byDevice, false);
        }
    }

    /**
     * Stores without resetting: when readings exist the entry is written even if the key is
     * present; when none exist it is added only if the map lacks this key.
     */
    public final void putEntryIfAbsent(Map<SensorWatcher, Map<String, Object>> byDevice) {
        opIndex = (opCounter + 1) % 128;
        storeEntry(byDevice, false);
        opCounter = (opIndex + 35) % 128;
    }

    private void storeEntry(Map<SensorWatcher, Map<String, Object>> byDevice, boolean overwrite) {
        int step = opIndex + 123;
        opCounter = step % 128;
        boolean hasSamples = true;
        // opIndex is even, so step is odd and only samples[0] decides whether readings exist.
        if (step % 2 == 0) {
            if (this.samples[1] != null) {
                opCounter = (opIndex + 95) % 128;
            }
        } else if (this.samples[0] != null) {
            opCounter = (opIndex + 95) % 128;
        } else {
            hasSamples = false;
        }
        if (hasSamples) {
            opCounter = (opIndex + 95) % 128;
            // buildEntry runs before reset, so the stored map holds the readings that reset then
            // clears.
            byDevice.put(this, buildEntry());
            if (overwrite) {
                step = opIndex + 93;
                opCounter = step % 128;
                reset();
                if (step % 2 == 0) {
                    int zero = 36 / 0;
                }
            }
        } else if (!byDevice.containsKey(this)) {
            opCounter = (opIndex + 113) % 128;
            byDevice.put(this, buildEntry());
            opIndex = (opCounter + 121) % 128;
        }
        opCounter = (opIndex + 37) % 128;
    }

    /**
     * All three fields must be equal; onSensorChanged passes only a non-null name and vendor.
     */
    private boolean matchesSensor(int type, String name, String vendor) {
        opIndex = (opCounter + 9) % 128;
        boolean matches = false;
        if (this.sensorType == type) {
            opCounter = (opIndex + 41) % 128;
            if (this.sensorName.equals(name)) {
                opIndex = (opCounter + 41) % 128;
                if (this.sensorVendor.equals(vendor)) {
                    opIndex = (opCounter + 63) % 128;
                    opCounter = (opIndex + 91) % 128;
                    matches = true;
                }
            }
        }
        if (!matches) {
            opIndex = (opCounter + 111) % 128;
        }
        opIndex = (opCounter + 103) % 128;
        return matches;
    }

    private Map<String, Object> buildEntry() {
        // Always holds sT, sN and sV; sVS and sVE are added only for the readings that exist.
        Map<String, Object> entry = new HashMap<>(7);
        entry.put("sT", Integer.valueOf(this.sensorType));
        entry.put("sN", this.sensorName);
        entry.put("sV", this.sensorVendor);
        float[] first = this.samples[0];
        if (first != null) {
            int step = opIndex + 25;
            opCounter = step % 128;
            entry.put("sVS", toFloatList(first));
            // step is odd here, so the branch below is not taken.
            if (step % 2 == 0) {
                int length = ((Object[]) null).length;
            }
            opCounter = (opIndex + 41) % 128;
        }
        float[] second = this.samples[1];
        if (second != null) {
            opCounter = (opIndex + 27) % 128;
            entry.put("sVE", toFloatList(second));
            opIndex = (opCounter + 15) % 128;
        }
        opIndex = (opCounter + 1) % 128;
        return entry;
    }

    private void reset() {
        opIndex = (opCounter + 5) % 128;
        opIndex = (opCounter + 9) % 128;
        // Both readings and both times are cleared, along with lastDistance and lastTimestamp, so
        // the next matching event starts a fresh pair in samples[0].
        for (int i = 0; i < 2; i++) {
            opIndex = (opCounter + 113) % 128;
            this.samples[i] = null;
            opIndex = (opCounter + 19) % 128;
        }
        int i = 0;
        while (i < 2) {
            // opIndex is even, so step is odd and i advances by one, clearing both times.
            int step = opIndex + 61;
            opCounter = step % 128;
            this.sampleTimes[i] = 0L;
            if (step % 2 != 0) {
                i++;
            } else {
                i += 42;
            }
        }
        this.lastDistance = 0.0;
        this.lastTimestamp = 0L;
        int step = opIndex + 79;
        opCounter = step % 128;
        if (step % 2 == 0) {
            ((SensorWatcher) null).baseHashCode();
        }
    }

    @Override
    public final int hashCode() {
        opIndex = (opCounter + 91) % 128;
        // Returns the precomputed hash; opCounter is odd, so step is even and the branch below is
        // skipped.
        int value = this.cachedHash;
        int step = opCounter + 111;
        opIndex = step % 128;
        if (step % 2 != 0) {
            ((SensorWatcher) null).baseHashCode();
        }
        return value;
    }

    @Override
    public final boolean equals(Object obj) {
        opCounter = (opIndex + 39) % 128;
        if (obj != this) {
            // Any other type compares unequal: opIndex is even, so step is odd and false is
            // returned.
            if (!(obj instanceof SensorWatcher)) {
                int step = opIndex + 107;
                opCounter = step % 128;
                return step % 2 == 0;
            }
            SensorWatcher other = (SensorWatcher) obj;
            // Equality is by sensor identity only; readings and times play no part.
            boolean equals = matchesSensor(other.sensorType, other.sensorName, other.sensorVendor);
            opCounter = (opIndex + 65) % 128;
            return equals;
        }
        opIndex = (opCounter + 7) % 128;
        int step = opCounter + 93;
        opIndex = step % 128;
        if (step % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        return true;
    }

    @Override // android.hardware.SensorEventListener
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Accuracy changes leave the readings untouched; only opIndex moves.
        opIndex = (opCounter + 21) % 128;
    }

    private int baseHashCode() {
        return super.hashCode();
    }
}
