/**
 * Simulates up to capacity particles in parallel arrays, where indices 0 to count are live and
 * count is -1 when the pool is empty. spawn and spawnArea append particles at a fixed-point origin
 * with a random angle, speed and lifetime, and take their velocity from a 360-entry sine table
 * that the first constructor call builds and every instance shares. update ages each particle,
 * removes expired ones and applies drag, gravity and drift to the rest, while callers read xPos
 * and yPos directly.
 */
public final class Animator {
    private static int sineTableSize = 360;
    private static short[] sineTable = new short[sineTableSize];
    private static boolean tableReady = false;
    public int[] lifetimes;
    public int[] xPos;
    public int[] yPos;
    public int[] xSpeed;
    public int[] ySpeed;
    public int gravityX;
    public int gravityY;
    public int driftX;
    public int driftY;
    public int drag;
    public int count;
    public int capacity;

    public Animator(int maxParticles, int gravityX, int gravityY, int driftX, int driftY, int drag, boolean flag) {
        if (!tableReady) {
            buildSineTable();
            tableReady = true;
        }

        this.lifetimes = new int[maxParticles];
        this.xPos = new int[maxParticles];
        this.yPos = new int[maxParticles];
        this.xSpeed = new int[maxParticles];
        this.ySpeed = new int[maxParticles];
        this.capacity = maxParticles;
        this.gravityX = gravityX;
        this.gravityY = gravityY;
        this.driftX = driftX << 8;
        this.driftY = driftY << 8;
        this.drag = drag;
        this.count = -1;
    }

    /**
     * Builds the table with an integer oscillator instead of floating point: step comes out as 57,
     * and each entry bends the running accumulator back toward zero. The first entries are 0, 6
     * and 12, so the table roughly follows 360 times the sine of the index in degrees.
     */
    private static void buildSineTable() {
        int n = sineTableSize;
        int step = n * 100000 / 2 / 314159;
        int prev = step * n;
        int accumulator = 0;

        for(int i = 0; i < sineTableSize; ++i) {
            int sin = accumulator / step;
            prev -= sin;
            int delta = prev / step;
            accumulator += delta;
            sineTable[i] = (short)sin;
        }

    }

    public final void spawn(int amount, int originX, int originY, int baseSpeed, int speedVariation, int angleMin, int angleVariation, int baseLifetime, int lifetimeVariation) {
        // Trims amount so the pool never overflows: with capacity 10 and count 7, eight particles
        // are live, so a request for 5 becomes 10 - 7 - 1 = 2.
        if (1 + this.count + amount > this.capacity) {
            amount = this.capacity - this.count - 1;
        }

        originX <<= 14;
        originY <<= 14;

        for(int i = 0; i < amount; ++i) {
            int angle = angleMin + Battle.nextRandom() % (angleVariation / 2 + 1);
            if (angle >= 360) {
                angle -= 360;
            }

            if (angle < 0) {
                angle += 360;
            }

            // The y component reads the entry 90 degrees ahead, which gives the cosine; for angle
            // 300 the index wraps to 30.
            int cosAngle = angle + 90 >= 360 ? angle - 270 : angle + 90;
            int speed = speedVariation != 0 ? baseSpeed + Battle.nextRandom() % speedVariation : baseSpeed;
            int lifetime = lifetimeVariation != 0 ? baseLifetime + Battle.nextRandom() % lifetimeVariation : baseLifetime;
            ++this.count;
            this.lifetimes[this.count] = lifetime;
            this.xPos[this.count] = originX;
            this.yPos[this.count] = originY;
            this.xSpeed[this.count] = speed * sineTable[angle];
            this.ySpeed[this.count] = speed * sineTable[cosAngle];
        }

    }

    public final void spawnArea(int amount, int minX, int minY, int maxX, int maxY, int baseSpeed, int speedVariation, int angleMin, int angleVariation, int baseLifetime, int lifetimeVariation) {
        for(int i = 0; i < amount; ++i) {
            // Math.abs folds the remainder into range: for minX 10 and maxX 20 the remainder lies
            // in -10 to 10, so x lands in 10 to 20.
            int x = minX + Math.abs(Battle.nextRandom() % (maxX - minX + 1));
            int y = minY + Math.abs(Battle.nextRandom() % (maxY - minY + 1));
            this.spawn(1, x, y, baseSpeed, speedVariation, angleMin, angleVariation, baseLifetime, lifetimeVariation);
        }

    }

    public final void update(int elapsed) {
        for(int i = 0; i < this.count + 1; ++i) {
            int life = this.lifetimes[i] - elapsed;
            if (life < 1) {
                if (i == this.count) {
                    --this.count;
                } else {
                    // Removes the particle by moving the last live one into this slot and
                    // shrinking count; i steps back so the moved particle is aged in this same
                    // pass.
                    this.lifetimes[i] = this.lifetimes[this.count];
                    this.xPos[i] = this.xPos[this.count];
                    this.yPos[i] = this.yPos[this.count];
                    this.xSpeed[i] = this.xSpeed[this.count];
                    this.ySpeed[i] = this.ySpeed[this.count];
                    --this.count;
                    --i;
                }
            } else {
                this.lifetimes[i] = life;
                if (this.drag != 0) {
                    // Each call removes drag × elapsed / 16384 of the speed, so drag 16 with
                    // elapsed 16 removes 1/64.
                    this.xSpeed[i] -= this.xSpeed[i] * this.drag * elapsed >> 14;
                    this.ySpeed[i] -= this.ySpeed[i] * this.drag * elapsed >> 14;
                }

                this.xSpeed[i] += this.gravityX * elapsed;
                this.ySpeed[i] += this.gravityY * elapsed;
                this.xPos[i] += (this.xSpeed[i] + this.driftX) * elapsed >> 4;
                this.yPos[i] += (this.ySpeed[i] + this.driftY) * elapsed >> 4;
            }
        }

    }
}
