package com.elritix.defragger;

import java.util.Random;

public class XORShiftRandom extends Random {

    private long seed = System.nanoTime();

    @Override
    protected synchronized int next(int nbits) {

        // Synchronized: Board's worker threads share the generator with the render thread.

        long x = this.seed;
        x ^= (x << 21);
        x ^= (x >>> 35);
        x ^= (x << 4);
        this.seed = x;
        // Keeps only the low nbits bits, as Random.next expects. With nbits 32 every bit is kept,
        // and the int cast may yield a negative value.
        x &= ((1L << nbits) - 1);
        return (int) x;
    }
}
