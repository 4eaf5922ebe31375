/*
 * Values for the OpenAction setting; Settings uses RIGHT when that setting is invalid.
 */
package com.gmail.legamemc.enchantgui.config;

public enum TableClickAction {
  LEFT, RIGHT, BOTH;
}
