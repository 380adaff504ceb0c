// Stand-in for the Minecraft server's API (Bukkit 1.12.2), written for TelroVio's tests and stand-in server.
package org.bukkit;

public final class Color {

    private final int red;
    private final int green;
    private final int blue;

    private Color(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public static Color fromRGB(int red, int green, int blue) {
        if ((red | green | blue) < 0 || red > 255 || green > 255 || blue > 255) {
            throw new IllegalArgumentException("Colour channels go from 0 to 255: " + red + " " + green + " " + blue);
        }
        return new Color(red, green, blue);
    }

    public int getRed() {
        return red;
    }

    public int getGreen() {
        return green;
    }

    public int getBlue() {
        return blue;
    }

    public boolean equals(Object other) {
        return other instanceof Color && other.toString().equals(toString());
    }

    public int hashCode() {
        return toString().hashCode();
    }

    /**
     * Prints red,green,blue, such as 10,20,30, unlike Bukkit's Color, which prints a hexadecimal
     * form.
     */
    public String toString() {
        return red + "," + green + "," + blue;
    }
}
