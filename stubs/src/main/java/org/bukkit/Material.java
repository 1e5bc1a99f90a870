// Stand-in for the Paper API: the item types the plugin and its stand-in server use.
package org.bukkit;

public enum Material {
    AIR, STONE, DIRT, COBBLESTONE, BREAD, COMPASS, RED_BED, DIAMOND_PICKAXE,
    DIAMOND, DIAMOND_ORE, DEEPSLATE_DIAMOND_ORE,
    RAW_IRON, IRON_ORE, DEEPSLATE_IRON_ORE,
    RAW_GOLD, GOLD_ORE, DEEPSLATE_GOLD_ORE,
    RAW_COPPER, COPPER_ORE, DEEPSLATE_COPPER_ORE,
    COAL, COAL_ORE, DEEPSLATE_COAL_ORE,
    LAPIS_LAZULI, LAPIS_ORE, DEEPSLATE_LAPIS_ORE,
    REDSTONE, REDSTONE_ORE, DEEPSLATE_REDSTONE_ORE,
    EMERALD, EMERALD_ORE, DEEPSLATE_EMERALD_ORE,
    NETHER_QUARTZ_ORE, QUARTZ,
    ANCIENT_DEBRIS, NETHERITE_SCRAP, AMETHYST_SHARD;

    /** Tools and beds do not stack; everything else stacks to 64. */
    public int getMaxStackSize() {
        return name().endsWith("_PICKAXE") || name().endsWith("_BED") ? 1 : 64;
    }
}
