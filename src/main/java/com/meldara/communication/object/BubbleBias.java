/*
 * Cloneable holder of three doubles, where a negative Dir marks that no direction is set.
 */
package com.meldara.communication.object;

public class BubbleBias implements Cloneable{
    public double X = 0D;
    public double Y = 0D;
    /**
     * Starts at -1, so a fresh instance prints as "x: 0.0, y: 0.0, dir: --".
     */
    public double Dir = -1D;

    @Override
    public Object clone() {
        BubbleBias another = new BubbleBias();

        another.X = this.X;
        another.Y = this.Y;
        another.Dir = this.Dir;

        return another;
    }

    @Override
    public String toString() {
        // Any Dir below zero prints as "--" in place of the number.
        return "x: " + this.X + ", y: " + this.Y + ", dir: " + (this.Dir < 0D ? "--" : this.Dir);
    }
}
