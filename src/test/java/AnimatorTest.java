/*
 * Checks Animator's particle arrays directly: spawning against capacity, filling a dead particle's
 * slot, and the order of drag, gravity and movement. The count field holds the last live index, so
 * 10 particles read as 9.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AnimatorTest {
    @Test
    public void spawnIsCappedAtTheFreeSlots() {
        Animator animator = new Animator(10, 0, 0, 0, 0, 0, false);
        animator.spawn(7, 0, 0, 1, 0, 0, 0, 100, 0);
        // Seven particles take indices 0 to 6, and only three slots are free for the next five, so
        // count stops at 9.
        animator.spawn(5, 0, 0, 1, 0, 0, 0, 100, 0);
        assertEquals(9, animator.count);
    }

    @Test
    public void aDeadParticleIsReplacedByTheLastAndUpdatedInTheSamePass() {
        Animator animator = new Animator(3, 0, 0, 0, 0, 0, false);
        animator.spawn(3, 0, 0, 0, 0, 0, 0, 100, 0);
        animator.lifetimes[0] = 10;
        animator.xPos[2] = 7 << 14;
        // Particle 0 has 10 ms left and dies; particle 2 moves into its slot and still loses 20 ms
        // of its 100, leaving 80.
        animator.update(20);
        assertEquals(1, animator.count);
        assertEquals(80, animator.lifetimes[0]);
        assertEquals(7 << 14, animator.xPos[0]);
    }

    @Test
    public void dragAndGravityApplyBeforeThePositionMoves() {
        Animator animator = new Animator(1, 0, 10, 0, 0, 1024, false);
        animator.spawn(1, 0, 0, 0, 0, 0, 0, 100, 0);
        animator.xSpeed[0] = 16384;
        animator.update(4);
        // drag takes 1024 * 4 / 16384 of the speed, gravity adds 10 * 4
        assertEquals(12288, animator.xSpeed[0]);
        // Position moves by speed times dt shifted right 4, so 12288 * 4 >> 4 is 3072.
        assertEquals(12288 * 4 >> 4, animator.xPos[0]);
        assertEquals(40 * 4 >> 4, animator.yPos[0]);
    }
}
