/*
 * Implements a calculator's key handling and arithmetic: onKeyPress takes key codes, edits the
 * display text and builds infix, a stack of number, operator and parenthesis tokens. Binary
 * operators, =, ) and % convert infix, or part of it, to postfix with converter and evaluate it
 * with calculate, writing the value back through format. Unary functions, constants and memory
 * recall set a local result that is rounded to 15 decimals instead. State carries across calls:
 * the top of keyHistory tells each press what the previous key was, and freshInput, hasResult,
 * lastOperator and lastValue carry an entry, a result or a repeatable operation into the next key.
 * A press that completes ends by notifying the listener.
 */
package calc.engine

import calc.InfixToPostfix
import calc.TagLogger
import app.calculator.keypad.KeypadView.KeyKinds
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.ArrayDeque
import java.util.Random
import java.util.Stack
import kotlin.math.acos
import kotlin.math.asin
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.cosh
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.log10
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sinh
import kotlin.math.sqrt
import kotlin.math.tan
import kotlin.math.tanh

class CalculatorEngine {

    /**
     * isUser is true when the last recorded key passes KeyKinds.isDigit.
     */
    interface DisplayListener {
        fun onDisplayChanged(text: String, isUser: Boolean)
    }

    var listener: DisplayListener? = null
    /**
     * Token of the last binary operator entered, read by the precedence check and by a repeated =.
     */
    var lastOperator: String? = null
    /**
     * Right-hand operand that a second = applies again.
     */
    var lastValue = BigDecimal.ZERO
    /**
     * Text shown to the user, and also the source of the operand being typed.
     */
    var display = "0"
    /**
     * When true, the next digit replaces display instead of appending to it.
     */
    var freshInput = true
    var hasResult = false
    // true when angles are taken in radians
    var radianMode = false
    /**
     * Key codes pressed since the last full reset, excluding AC and DEL; only the top is read.
     */
    val keyHistory = Stack<Int>()
    /**
     * Expression entered so far as tokens, turned into postfix by converter whenever a value is
     * needed.
     */
    val infix=Stack<String>()
    val converter = InfixToPostfix()
    val logger= TagLogger("Calculator")
    /**
     * Register for the memory keys 22 to 25.
     */
    var memory = BigDecimal.ZERO

    /**
     * Evaluates postfix with a value stack: operands are pushed, each operator pops its operands
     * and pushes its result, and the top value is returned; an empty list gives 0.0.
     */
    fun calculate(postfix: List<String>): Double {
        logger.e("Postfix: $postfix")
        val stack = ArrayDeque<Double>()
        if (postfix.isEmpty()) return 0.0

        for (token in postfix) {
            val result = when (token) {
                "u-" -> -stack.pop()

                "sqrt" -> {
                    val x = stack.pop()
                    sqrt(x)
                }

                // Operateurs f(y,x)
                "y_pow_x" -> {
                    // The top value is the base here: [2, 3] gives 3 to the power 2 = 9, while
                    // x_pow_y gives 2 to the power 3 = 8.
                    val x = stack.pop()
                    val y = stack.pop()
                    x.pow(y)
                }

                "x_pow_y" -> {
                    val x = stack.pop()
                    val y = stack.pop()
                    y.pow(x)
                }

                "logy" -> {
                    // Logarithm of the lower value in the base of the top one: [8, 2] gives ln 8 /
                    // ln 2 = 3.
                    val yRaw = stack.pop()
                    val xRaw = stack.pop()
                    ln(xRaw) / ln(yRaw)
                }

                "x_radical_y" -> {
                    // The top value is the root index: [27, 3] gives exp(ln 27 / 3), about 3; a
                    // negative radicand gives NaN through ln.
                    val n = stack.pop()
                    val x = stack.pop()
                    exp(ln(x) / n)
                }

                // Operateurs f(x,y)
                "*"  -> { val x = stack.pop(); stack.pop() * x }
                "+"  -> { val x = stack.pop(); stack.pop() + x }

                "-"  -> {
                    val x = stack.pop()
                    val y = stack.pop()
                    y - x
                }
                "/"  -> {
                    val x = stack.pop()
                    val y = stack.pop()
                    y / x
                }
                "ee" -> {
                    // Scientific notation: [1.5, 3] gives 1.5 × 10^3 = 1500.
                    val m = stack.pop()
                    stack.pop() * 10.0.pow(m)
                }

                else -> token.toDouble() // Opérande
            }
            stack.push(result)
        }
        return stack.pop()
    }


    /**
     * No callback while display is empty; with nothing recorded, key code 0 is tested.
     */
    fun notifyListener() {
        logger.e("Infix: $infix")
        if (display.isNotEmpty()) {
            val keyCode = if (keyHistory.empty()) 0 else keyHistory.peek()
            listener?.onDisplayChanged(display,  KeyKinds.isDigit(keyCode))
        }
    }

    /**
     * Blank text reads as zero; other non-numeric text, such as a lone "-", makes BigDecimal throw
     * NumberFormatException.
     */
    fun parseDisplay(): BigDecimal = if (display.trim().isEmpty()) BigDecimal.ZERO else BigDecimal(display)

    fun onKeyPress(key: Int) {
        val lastKeyCode = if (keyHistory.empty()) 0 else keyHistory.peek()

        // Last key belonged to the number being typed (digit, ., +/-, %)
        val isDigitKey = KeyKinds.isDigit(lastKeyCode) ||lastKeyCode==2 || lastKeyCode == 3 || lastKeyCode == 21

        val isOperatorKey = KeyKinds.isOperator(lastKeyCode)
        // Last key was "="
        val isEqualsKey = lastKeyCode == 6

        var result: Double? = null
        var value = 0.0
        // An unparsable display leaves value at 0.0 for the unary functions.
        try { value = parseDisplay().toDouble() } catch (e: NumberFormatException) {}

        // --- Digits, . ---
        if (KeyKinds.isDigit(key) || key == 2) {
            // A digit after = starts a new expression.
            if (isEqualsKey) infix.clear()
            // A fresh entry or a zero display is replaced, keeping a typed minus: after +/- shows
            // "-0", pressing 4 gives "-4".
            if (freshInput || display.trimStart('-') == "0" ) {
                display = if (freshInput) "" else if  (!display.contains('-'))  "" else "-"
                freshInput = false
            }
            when (key) {
                // A second point is ignored; a point on empty text gives "0.".
                2 -> if (!display.contains(".")) display = (if (display.isEmpty()) "0" else display) + "."
                else -> {
                    // Codes 8 to 16 give 1 to 9; any other key reaching here appends 0.
                    val s = when (key) {
                        8 -> "1"; 9 -> "2"; 10 -> "3"
                        11 -> "4"; 12 -> "5"; 13 -> "6"
                        14 -> "7"; 15 -> "8"; 16 -> "9"
                        else -> "0"
                    }
                    display += s
                }
            }
        }
        // --- +/- ---
        else if (key == 3) {
            // Right after an operator, +/- starts a negative operand as "-0"; otherwise it toggles
            // the leading minus.
            display = if (display.startsWith("-")) display.substring(1) else if (isOperatorKey) "-0" else "-$display"
            freshInput = false
        }
        else when (key) {
            // --- AC ---
            1 -> {
                // A first press only clears the current entry
                if (lastKeyCode != 1 && display.isNotEmpty() && display.trimStart('-') != "0" && !keyHistory.empty()) {
                    display = "0"
                } else {
                    // Full reset: a first press has left the display at "0", so the next press
                    // lands here.
                    lastOperator = null
                    lastValue = BigDecimal.ZERO
                    keyHistory.clear()
                    infix.clear()
                    display = "0"
                }
                freshInput = true
            }
            // --- DEL ---
            61 -> {
                // Since DEL is never recorded, repeated presses still see the digit and each
                // delete one character: "-12" gives "-1", then "0".
                if (KeyKinds.isDigit(lastKeyCode) || lastKeyCode == 2) {
                    // A lone digit, signed or not, leaves "0" rather than a bare minus sign.
                    display = if (display.trimStart('-').length != 1) display.dropLast(1) else "0"
                } else if (isEqualsKey) {
                    // After =, DEL resets everything like a full AC.
                    lastOperator = null
                    lastValue = BigDecimal.ZERO
                    keyHistory.clear()
                    infix.clear()
                    display = "0"
                    freshInput = true
                }
            }
            // --- % ---
            21 -> {
                var percent = BigDecimal("0.01").multiply(parseDisplay())
                // Zero is replaced by BigDecimal.ZERO so the display shows "0", not "0.00".
                if (BigDecimal.ZERO.compareTo(percent) == 0) {
                    percent = BigDecimal.ZERO
                } else if (!infix.isEmpty()) {
                    // Find the last operator to know what the percentage applies to
                    var op = infix.pop()
                    // Pops back to the nearest token with nonzero precedence; numbers popped on
                    // the way are dropped.
                    while (!infix.isEmpty() && precedence(op) == 0) {
                        op = infix.pop()
                    }
                    val priority = precedence(op)
                    if (priority == 1) {
                        // For + and - the percentage is of everything before the operator: 200 +
                        // 10 % gives 0.10 × 200 = 20.00.
                        percent = percent.multiply(BigDecimal(format(calculate(converter.toPostfix(infix)))))
                    } else if (priority == 2) {
                        // A closed group before the operator counts by its value: ( 2 + 3 ) × 4 %
                        // gives 0.04 × 5.
                        val left = if (infix.peek() == ")") format(calculate(converter.toPostfix(infix.subList(infix.lastIndexOf("("), infix.size)))) else infix.peek()
                        percent = percent.multiply(BigDecimal(left))
                    }
                    // The operator is put back so the expression continues; after a precedence-3
                    // operator the percentage stays unscaled.
                    if (priority > 0) infix.add(op)
                }
                // Key 21 counts as part of a number, so the next operator pushes this value into
                // infix.
                display = percent.toString()
                freshInput = true
            }
            // --- Memory ---
            22 -> memory = BigDecimal.ZERO
            // M+ and M- read the display without ending the entry; key 25 recalls memory through
            // the result path.
            23 -> memory = memory.add(parseDisplay())
            24 -> memory = memory.subtract(parseDisplay())
            25 -> result = memory.toDouble()
            // --- Angle unit ---
            38, 60 -> radianMode = key == 38
            // --- Trigonometric and hyperbolic functions ---
            in 26..37 -> {
                // Degree mode converts the input of cos, sin and tan to radians and the output of
                // acos, asin and atan to degrees: sin 30 gives 0.49999999999999994, shown as 0.5
                // after rounding.
                if ((key == 28 || key == 26 || key == 30) && !radianMode) value = Math.toRadians(value)
                result = when (key) {
                    26 -> cos(value)
                    27 -> acos(value)
                    28 -> sin(value)
                    29 -> asin(value)
                    30 -> tan(value)
                    31 -> atan(value)
                    32 -> sinh(value)
                    // Inverse hyperbolic functions use their logarithm forms: asinh here, acosh
                    // for 35, atanh in the else branch for 37.
                    33 -> ln(sqrt(value * value + 1.0) + value)
                    34 -> cosh(value)
                    35 -> ln(sqrt(value * value - 1.0) + value)
                    36 -> tanh(value)
                    else -> (ln(1.0 + value) - ln(1.0 - value)) / 2.0
                }
                if ((key == 29 || key == 27 || key == 31) && !radianMode) result = Math.toDegrees(result)
            }
            // --- Constants and unary functions ---
            52 -> result = Math.E
            40 -> result = Math.PI
            54 -> {
                // The exception leaves onKeyPress, so the key is not recorded and the listener is
                // not called.
                if (value > 103) throw NumberFormatException("The number is too large.")
                var factorial = 1.0
                var i = 2
                // Multiplies 2 up to value: 4.5 gives 24 and anything below 2 gives 1.
                while (i <= value) {
                    factorial *= i
                    i++
                }
                result = factorial
            }
            45 -> result = Math.E.pow(value)
            42 -> result = value.pow(2.0)
            43 -> result = value.pow(3.0)
            48 -> result = sqrt(value)
            49 -> result = Math.cbrt(value)
            50 -> result = ln(value)
            57 -> result = ln(value) / ln(2.0)
            51 -> result = log10(value)
            47 -> result = 1.0 / value
            46 -> result = 10.0.pow(value)
            59 -> result = 2.0.pow(value)
            39 -> result = Random().nextDouble()
            else -> {
                // The previous number or computed result becomes an operand before an operator, =,
                // ( or ) is handled.
                if (isDigitKey || hasResult) infix.add(parseDisplay().toString())
                if (KeyKinds.isOperator(key)) {
                    // --- Binary operators ---
                    val op = when (key) {
                        // Operator codes missing from this table give null and add no token.
                        4 -> "+"; 5 -> "-"; 19 -> "/"; 20 -> "*"
                        44 -> "x_pow_y"; 53 -> "ee"; 58 -> "y_pow_x"
                        55 -> "x_radical_y"; 56 -> "logy"
                        else -> null
                    }
                    // An operator pressed first gets 0 as its left operand.
                    if (infix.isEmpty()) infix.add("0")
                    // Replaces the operator typed just before
                    if (isOperatorKey) {
                        // With no operand added since, the top token is the previous operator; the
                        // operand beneath it is shown again.
                        infix.pop()
                        display = infix.peek()
                    }
                    if ((isOperatorKey || isDigitKey) && op != null && lastOperator != null) {
                        // Equal or lower precedence shows the running value: 2 × 3 + displays 6,
                        // while 2 + 3 × keeps 3; infix itself is not reduced.
                        if (precedence(op) <= precedence(lastOperator!!)) {
                            display = format(calculate(converter.toPostfix(infix)))
                        }
                    }
                    if (op != null) {
                        infix.add(op)
                        lastOperator = op
                    }
                    freshInput = true
                } else if (key == 6) {
                    // --- = ---
                    if (!isDigitKey && !hasResult) {
                        // An operator followed by = uses the display as right operand: 5 × = gives
                        // 25.
                        if (isOperatorKey) {
                            infix.add(parseDisplay().toString())
                            lastValue = BigDecimal(infix.peek())
                        } else if (isEqualsKey && lastOperator != null && lastValue != BigDecimal.ZERO) {
                            // Repeats the last operation
                            infix.add(lastOperator)
                            infix.add(lastValue.toString())
                        }
                    } else {
                        // The typed number, already added to infix above, is kept for repeats: 2 +
                        // 3 = = gives 5, then 8.
                        lastValue = parseDisplay()
                    }
                    display = format(calculate(converter.toPostfix(infix)))
                    infix.clear()
                    // infix restarts from the result, so a following operator continues from it.
                    infix.add(parseDisplay().toString())
                    freshInput = true
                } else if (key == 17) {
                    infix.add("(")
                    freshInput = true
                } else if (key == 18) {
                    // Evaluates the tokens back to the matching "("
                    val group = ArrayList<String>()
                    // Walks back collecting the group up to the nearest "("; an earlier ")" ends
                    // the walk and nothing is closed.
                    var i = infix.size - 1
                    var opened = false
                    while (i >= 0) {
                        val token = infix[i]
                        if (token == ")") break
                        if (token == "(") {
                            opened = true
                            break
                        }
                        group.add(0, token)
                        i--
                    }
                    if (opened) {
                        // The "(" stays in infix; the group is evaluated only for display: ( 2 + 3
                        // ) shows 5.
                        infix.add(")")
                        display = format(calculate(converter.toPostfix(group)))
                    }
                    freshInput = true
                }
            }
        }

        if (result != null) {
            // String.format follows the default locale, which may use a decimal comma.
            display = String.format("%.15f", result).replace(',', '.')

            display = (display.toDouble() + 0.0).toString() // Suppression du -0.
            freshInput = true
            // Makes the next operator, =, ( or ) push this value into infix.
            hasResult = true
        } else hasResult = false
        // AC and DEL are not recorded, so the key before them still decides how the next key
        // behaves.
        if (key != 1 && key != 61)  keyHistory.push(key)
        notifyListener()
    }

    /**
     * A computed value as the display shows it: rounded to 15 decimals like onKeyPress's results, so
     * 0.1 + 0.2 gives 0.3, with no trailing zeros.
     */
    fun format(value: Double): String = BigDecimal(value).setScale(15, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()

    /**
     * Zero marks operands, parentheses and any other token, which the percent and operator
     * branches use to find operators.
     */
    fun precedence(op: String) = when (op) {
        "+", "-" -> 1
        "*", "/" -> 2
        "ee","x_pow_y","y_pow_x","logy","x_radical_y" -> 3
        else -> 0
    }

}
