/*
 * Declares a public class in the subscription package that has no members.
 */
package com.module.news.subscription;

public class SubscriptionHintManager {

}
