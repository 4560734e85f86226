/*
 * Map from each key to an Integer, all inherited from HashMap.
 */
package com.module.base.common.img;

import java.util.HashMap;

public class HashBag<K> extends HashMap<K, Integer> {
}
