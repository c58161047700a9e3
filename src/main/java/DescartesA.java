/** The algebra applet under the name its applet tag gives it. */
public class DescartesA extends com.torvotia.algebra.DescartesA {
}
