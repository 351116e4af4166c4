// Stand-in (not the real Spigot API).
package org.bukkit.attribute;

public class AttributeModifier {
    public enum Operation { ADD_NUMBER }

    private final double amount;

    public AttributeModifier(String name, double amount, Operation operation) {
        // The name and operation are dropped here, unlike Bukkit, which keeps both.
        this.amount = amount;
    }

    public double getAmount() {
        return amount;
    }
}
