/*
 * Keeps issued access tokens in a concurrent set that isValidToken checks, and records in
 * tokenTime when the latest one was issued.
 */
package com.dorrerio.nv.db;

import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The store of the REST access tokens that the sign-in issues. tokenTime keeps, under the key
 * "accessToken", the time (epoch ms) the last token was issued; AuthenticationService refuses
 * tokens once that time is older than ApiConfig.js CUSTOM_TIME. It stays null until a token is
 * issued.
 */
public class Database
{
  private static final Set<String> tokens = ConcurrentHashMap.newKeySet();
  public static HashMap<String, Long> tokenTime = null;

  public static boolean isValidToken(String token)
  {
    return token != null && tokens.contains(token);
  }

  /**
   * Fills a fresh map before assigning it, replacing the earlier one, so tokenTime only ever holds
   * the issue time of the latest token.
   */
  public static synchronized void addToken(String token)
  {
    tokens.add(token);
    HashMap<String, Long> time = new HashMap<String, Long>();
    time.put("accessToken", System.currentTimeMillis());
    tokenTime = time;
  }
}
