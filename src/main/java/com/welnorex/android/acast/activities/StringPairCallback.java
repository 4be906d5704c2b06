/*
 * Receives a pair of strings into two atomic references and then counts down the owner's answered
 * counter, letting a waiting caller read them.
 */
package com.welnorex.android.acast.activities;

import com.welnorex.android.acast.common.SettingSink;

import java.util.concurrent.atomic.AtomicReference;

final class StringPairCallback implements SettingSink {
  private CredentialsProvider owner;
  private AtomicReference firstRef;
  private AtomicReference secondRef;

  StringPairCallback(CredentialsProvider owner, AtomicReference firstRef, AtomicReference secondRef) {
    this.owner = owner;
    this.firstRef = firstRef;
    this.secondRef = secondRef;
  }

  @Override
  public final void putSetting(String first, String second) {
    firstRef.set(first);
    secondRef.set(second);
    // The count-down comes after both sets, so a waiter released by it finds both values stored.
    owner.answered.countDown();
  }

}
