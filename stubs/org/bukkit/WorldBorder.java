// Stand-in for the Paper API: no Paper server can be had here (see README).
package org.bukkit;

public class WorldBorder {

    private double centerX;
    private double centerZ;
    private double size = 6.0E7;
    private double damageAmount = 0.2;
    private double damageBuffer = 5.0;
    private int warningDistance = 5;

    public void setCenter(double x, double z) {
        centerX = x;
        centerZ = z;
    }

    public double getSize() { return size; }

    /**
     * Any size is stored here, while Bukkit refuses sizes below 1 or above 6.0E7.
     */
    public void setSize(double size) { this.size = size; }

    public double getDamageAmount() { return damageAmount; }

    public void setDamageAmount(double damage) { this.damageAmount = damage; }

    public double getDamageBuffer() { return damageBuffer; }

    public void setDamageBuffer(double blocks) { this.damageBuffer = blocks; }

    public int getWarningDistance() { return warningDistance; }

    public void setWarningDistance(int distance) { this.warningDistance = distance; }
}
