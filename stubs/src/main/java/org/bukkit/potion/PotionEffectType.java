// Stand-in for the Paper API: the effects the prison applies.
package org.bukkit.potion;

/**
 * Only three effect types exist here, of Paper's many.
 */
public final class PotionEffectType {
    public static final PotionEffectType SATURATION = new PotionEffectType("SATURATION");
    public static final PotionEffectType RESISTANCE = new PotionEffectType("RESISTANCE");
    public static final PotionEffectType REGENERATION = new PotionEffectType("REGENERATION");

    private final String name;

    private PotionEffectType(String name) { this.name = name; }

    @Override
    public String toString() { return name; }
}
