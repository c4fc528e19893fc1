/*
 * Declares an empty data class with no fields or methods.
 */
package ralteno.strategist.data;

public class PlayerData {
}
