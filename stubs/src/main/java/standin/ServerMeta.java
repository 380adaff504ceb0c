// Stand-in for a Minecraft server (Spigot 1.12.2): the host's part that loads TelroVio and plays its console and players.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.potion.PotionEffect;

import com.mojang.authlib.GameProfile;

/** The meta of an item; the material decides which of the kinds below it is. */
public class ServerMeta implements ItemMeta {

    private static final String[] LABELS = {"name", "lore", "enchants", "flags", "unbreakable", "effects", "color", "profile"};

    private String displayName;
    private List<String> lore;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private boolean unbreakable;
    List<PotionEffect> effects = new ArrayList<>();
    Color color;

    public static ServerMeta of(Material material) {
        // Only these three materials get a special kind here, whereas a real server also gives
        // leather meta to the other leather armour pieces and potion meta to splash and lingering
        // potions.
        switch (material) {
            case AIR: return null;
            case SKULL_ITEM: return new Skull();
            case POTION: return new Potion();
            case LEATHER_HELMET: return new Leather();
            default: return new ServerMeta();
        }
    }

    public static boolean isEmpty(ItemMeta meta) {
        return meta == null || ((ServerMeta) meta).values().stream().allMatch(ServerMeta::isEmptyValue);
    }

    private static boolean isEmptyValue(Object value) {
        return value == null || Boolean.FALSE.equals(value) || value instanceof Collection && ((Collection<?>) value).isEmpty()
                || value instanceof Map && ((Map<?, ?>) value).isEmpty();
    }

    Object profile() {
        return null;
    }

    private List<Object> values() {
        return Arrays.asList(displayName, lore, enchants, flags, unbreakable, effects, color, profile());
    }

    public Map<Enchantment, Integer> getEnchants() {
        // This hands out the live map, whereas Bukkit returns an unmodifiable copy.
        return enchants;
    }

    public boolean hasDisplayName() {
        return displayName != null;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String name) {
        displayName = name;
    }

    public boolean hasLore() {
        return lore != null && !lore.isEmpty();
    }

    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    public void setLore(List<String> lore) {
        this.lore = lore == null ? null : new ArrayList<>(lore);
    }

    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        // The restriction flag is ignored, and replacing an enchantment at a new level gives
        // false, whereas Bukkit refuses out-of-range levels unless told to ignore the limit and
        // gives true whenever the level changes.
        return enchants.put(enchantment, level) == null;
    }

    public void addItemFlags(ItemFlag... itemFlags) {
        flags.addAll(Arrays.asList(itemFlags));
    }

    public Set<ItemFlag> getItemFlags() {
        return EnumSet.copyOf(flags);
    }

    public boolean isUnbreakable() {
        return unbreakable;
    }

    public void setUnbreakable(boolean unbreakable) {
        this.unbreakable = unbreakable;
    }

    public Spigot spigot() {
        return new Spigot() {
            public boolean isUnbreakable() {
                return unbreakable;
            }

            public void setUnbreakable(boolean value) {
                unbreakable = value;
            }
        };
    }

    public ServerMeta clone() {
        try {
            ServerMeta copy = (ServerMeta) super.clone();
            copy.lore = getLore();
            copy.enchants = new LinkedHashMap<>(enchants);
            copy.flags = getItemFlags();
            copy.effects = new ArrayList<>(effects);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public boolean equals(Object other) {
        return other != null && other.getClass() == getClass() && values().equals(((ServerMeta) other).values());
    }

    public int hashCode() {
        return values().hashCode();
    }

    public String toString() {
        StringJoiner text = new StringJoiner(", ", "{", "}");
        List<Object> values = values();
        for (int i = 0; i < LABELS.length; i++) {
            if (!isEmptyValue(values.get(i))) {
                text.add(LABELS[i] + "=" + values.get(i));
            }
        }
        return text.toString();
    }

    static class Skull extends ServerMeta implements SkullMeta {

        /** Set and read by reflection, as on a 1.12 server. */
        private GameProfile profile;

        Object profile() {
            return profile;
        }
    }

    static class Potion extends ServerMeta implements PotionMeta {

        public boolean addCustomEffect(PotionEffect effect, boolean overwrite) {
            for (int i = 0; i < effects.size(); i++) {
                if (effects.get(i).getType() == effect.getType()) {
                    if (overwrite) {
                        effects.set(i, effect);
                    }
                    return overwrite;
                }
            }
            return effects.add(effect);
        }

        public List<PotionEffect> getCustomEffects() {
            return new ArrayList<>(effects);
        }
    }

    static class Leather extends ServerMeta implements LeatherArmorMeta {

        /** A dyed item keeps its colour; an undyed one shows leather's own brown. */
        public Color getColor() {
            return color == null ? Color.fromRGB(160, 101, 64) : color;
        }

        public void setColor(Color color) {
            this.color = color;
        }
    }
}
