package calc

import calc.engine.CalculatorEngine

/**
 * Turns the engine's infix tokens into the postfix list that CalculatorEngine.calculate reads, by
 * the engine's precedence levels. Operators of one level are taken left to right; a "(" still open
 * at the end is dropped.
 */
class InfixToPostfix {

    private val levels by lazy { CalculatorEngine() }

    fun toPostfix(tokens: List<String>): List<String> {
        val output = ArrayList<String>()
        val operators = ArrayDeque<String>()
        for (token in tokens) {
            val level = levels.precedence(token)
            when {
                token == "(" -> operators.addLast(token)
                token == ")" -> {
                    while (operators.isNotEmpty() && operators.last() != "(") output.add(operators.removeLast())
                    operators.removeLastOrNull()
                }
                level > 0 -> {
                    // "(" has level 0, so this stops at an open group.
                    while (operators.isNotEmpty() && levels.precedence(operators.last()) >= level) {
                        output.add(operators.removeLast())
                    }
                    operators.addLast(token)
                }
                else -> output.add(token)
            }
        }
        while (operators.isNotEmpty()) {
            val operator = operators.removeLast()
            if (operator != "(") output.add(operator)
        }
        return output
    }
}
