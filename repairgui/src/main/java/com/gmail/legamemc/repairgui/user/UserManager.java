/*
 * Keeps one User per player UUID in a static map that every caller shares; adding under a UUID
 * already present replaces its User, and getUser returns null for an absent UUID.
 */
package com.gmail.legamemc.repairgui.user;

import java.util.HashMap;
import java.util.UUID;

/**
 * The open repair sessions, one per player UUID.
 */
public class UserManager {
  private static final HashMap<UUID, User> users = new HashMap<>();

  public static void addUser(UUID uuid, User user) {
    users.put(uuid, user);
  }

  public static void removeUser(UUID uuid) {
    users.remove(uuid);
  }

  public static boolean hasUser(UUID uuid) {
    return users.containsKey(uuid);
  }

  public static User getUser(UUID uuid) {
    return users.get(uuid);
  }
}
