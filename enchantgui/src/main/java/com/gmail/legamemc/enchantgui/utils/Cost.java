/*
 * Holds the money, experience-level and lapis price of one enchantment level, built either from
 * explicit values or from a config section. The nested Custom class bundles a name, placeholder,
 * integer cost and command, and its constructor rejects null arguments through Validate.notNull.
 */
package com.gmail.legamemc.enchantgui.utils;

import org.apache.commons.lang.Validate;
import org.bukkit.configuration.ConfigurationSection;

public class Cost {

	private double money = 0.0;
	private int level = 0;
	private int lapis = 0;

	public Cost(double money, int level, int lapis) {
		this.money = money;
		this.level = level;
		this.lapis = lapis;

	}


	/**
	 * Reads the "money", "level" and "lapis" keys of one level section; Bukkit returns 0 for any
	 * key that is absent, so a missing entry means that resource is free.
	 */
	public Cost(ConfigurationSection section) {
		setMoney(section.getDouble("money"));
		setLevel(section.getInt("level"));
		setLapis(section.getInt("lapis"));
	}

	private void setMoney(double money) {
		this.money = money;
	}

	public double getMoney() {
		return money;
	}

	private void setLevel(int level) {
		this.level = level;
	}

	public int getLevel() {
		return level;
	}

	private void setLapis(int lapis) {
		this.lapis = lapis;
	}

	public int getLapis() {
		return lapis;
	}


	/**
	 * Inner (non-static) class, so every Custom instance needs an enclosing Cost to be created.
	 */
	class Custom {
		
		private String name;
		private String placeholder;
		private int cost;
		private String command;

		Custom(String name, String placeholder, int cost, String command) {
			Validate.notNull(name, "name can't be null");
			Validate.notNull(placeholder, "placeholder can't be null");
			Validate.notNull(cost, "cost can't be null");
			Validate.notNull(command, "command can't be null");
			this.name = name;
			this.placeholder = placeholder;
			this.cost = cost;
			this.command = command;
		}


		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}


		String getPlaceholder() {
			return placeholder;
		}

		public void setPlaceholder(String placeholder) {
			this.placeholder = placeholder;
		}


		int getCost() {
			return cost;
		}

		public void setCost(int cost) {
			this.cost = cost;
		}


		String getCommand() {
			return command;
		}

		public void setCommand(String command) {
			this.command = command;
		}

	}
	
	
}
