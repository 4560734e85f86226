/*
 * Maps an attribute key string to three ints written into the caller's array: content type in
 * params[0], flags in params[1] and content in params[2]. Keys are compared case-insensitively in
 * a fixed order, and the first match wins. The array must have at least three slots.
 */
package com.module.base.common;

/**
 * 列表flag 和 内容的查找
 */
public class ListParamUtil {

  /**
   * The boolean goes into the isContentEmpty slot, and isDoubleTitle is always false.
   */
  public static void resolveAttrParams(String attrkey, boolean isWechat, int[] params) {
    resolveAttrParamsWithFlag(attrkey, isWechat, false, params);
  }

  public static void resolveAttrParamsWithFlag(
      String attrkey, boolean isContentEmpty, boolean isDoubleTitle, int[] params) {
    // Defaults kept by any branch that doesn't overwrite them. For example, "0x010125" yields
    // {145, 1024, 12607}.
    int flags = 1024;
    int contentType = 179;
    int content = 12607;

    if ("0x010100".equalsIgnoreCase(attrkey)) {
      if (isDoubleTitle) {
        contentType = 1;
        flags = 15;
        content = 2;
      } else {
        flags = 1577999;
        content = 45439;
      }
    } else if ("0x010180".equalsIgnoreCase(attrkey)) {
      flags = 1577999;
      content = 45439;

    } else if ("0x010125".equalsIgnoreCase(attrkey)) {
      contentType = 145;

    } else if ("0x010126".equalsIgnoreCase(attrkey)) {
      contentType = 32;
      flags = 524288;
    } else if (isContentEmpty || "0x01010b".equalsIgnoreCase(attrkey)) {
      contentType = 2;
      flags = 4096;
      content = 32832;

    } else if ("0x0713ff".equalsIgnoreCase(attrkey)) {
      contentType = 129;
      flags = 393216;
    } else if ("0x01012f".equalsIgnoreCase(attrkey)) {
      contentType = 16384;
      flags = 65536;
      content = 2;
    } else if ("0x010130".equalsIgnoreCase(attrkey)) {
      contentType = 128;
      content = 2;
    } else {
      // For an unmatched key with the flag false, including null, the result is {17, 15, 12607}.
      contentType = 17;
      flags = 15;
    }

    params[0] = contentType;
    params[1] = flags;
    params[2] = content;
  }
}
