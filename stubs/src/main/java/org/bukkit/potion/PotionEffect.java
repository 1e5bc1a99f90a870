// Stand-in for the Paper API: an effect of a type and strength; a duration of -1 never runs out.
package org.bukkit.potion;

public class PotionEffect {
    private final PotionEffectType type;
    private final int duration;
    private final int amplifier;
    private final boolean particles;

    public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles) {
        this.type = type;
        this.duration = duration;
        this.amplifier = amplifier;
        this.particles = particles;
    }

    public PotionEffectType getType() { return type; }

    @Override
    public String toString() {
        return type + " " + (amplifier + 1) + (duration < 0 ? " forever" : " for " + duration + " ticks") + (particles ? "" : ", no particles");
    }
}
