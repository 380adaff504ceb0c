package TelroVio;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

/**
 * Builds the named items of the editor and the workbench, and keeps a head's texture in the
 * GameProfile that a 1.12 server's skull meta holds in its field "profile".
 */
public class ItemStackUtils {

    public static ItemStack getItem(Material material, int amount, int data, String name, String... lore) {
        // The data value is cut to a short, so 70000 becomes 4464 (70000 − 65536).
        ItemStack itemStack = new ItemStack(material, amount, (short) data);
        ItemMeta meta = itemStack.getItemMeta();
        meta.setDisplayName(name);
        // With no lore arguments the meta's lore is left as it was.
        if(lore.length > 0) {
            meta.setLore(Arrays.asList(lore));
        }
        itemStack.setItemMeta(meta);
        return itemStack;
    }

    /**
     * The profile's id is derived from the texture, so two heads with the same texture are equal.
     */
    public static ItemStack addTexture(ItemStack itemStack, ItemMeta meta, String texture) {
        // A null texture throws a NullPointerException here, before the meta is touched.
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(texture.getBytes(StandardCharsets.UTF_8)), null);
        profile.getProperties().put("textures", new Property("textures", texture));
        try {
            // A meta class without the field only prints the stack trace; the item still gets the
            // meta back with no texture.
            getProfileField(meta).set(meta, profile);
        }catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }
        itemStack.setItemMeta(meta);
        return itemStack;
    }

    /**
     * Returns "" when the head has no texture.
     */
    public static String getTexture(ItemStack itemStack) {
        ItemMeta meta = itemStack.getItemMeta();
        try {
            GameProfile profile = (GameProfile) getProfileField(meta).get(meta);
            if(profile != null) {
                // Only the first textures property is read.
                for(Property property:profile.getProperties().get("textures")) {
                    return property.getValue();
                }
            }
        }catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }
        return "";
    }

    private static Field getProfileField(ItemMeta meta) throws NoSuchFieldException {
        // Only the meta's own runtime class is searched, not its superclasses.
        Field field = meta.getClass().getDeclaredField("profile");
        field.setAccessible(true);
        return field;
    }
}
