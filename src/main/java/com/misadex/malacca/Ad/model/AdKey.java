/*
 * Declares an empty class with no fields or methods.
 */
package com.misadex.malacca.Ad.model;

public class AdKey {
}
