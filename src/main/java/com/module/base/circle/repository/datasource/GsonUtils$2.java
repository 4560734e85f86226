package com.module.base.circle.repository.datasource;

import com.google.gson.reflect.TypeToken;

/**
 * Empty anonymous TypeToken subclass; it declares no type argument and nothing here uses it.
 */
final class GsonUtils$2 extends TypeToken {
}
