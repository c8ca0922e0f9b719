package com.melvaren.one.reward;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
  private R() {}
}
