// Stand-in (not the real Spigot API): an attribute's base value and its modifiers.
package org.bukkit.attribute;

import java.util.ArrayList;
import java.util.List;

public class AttributeInstance {
    private final double base;
    private final List<AttributeModifier> modifiers = new ArrayList<>();

    public AttributeInstance(double base) {
        this.base = base;
    }

    public void addModifier(AttributeModifier modifier) {
        modifiers.add(modifier);
    }

    /** The base value plus every ADD_NUMBER modifier. */
    public double getValue() {
        return base + modifiers.stream().mapToDouble(AttributeModifier::getAmount).sum();
    }
}
