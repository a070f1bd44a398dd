package com.elbedor.cr.util.velocity;

/**
 * Tools that templates get as $tools; the shipped templates use none yet.
 */
public class VelocityTools {
}
