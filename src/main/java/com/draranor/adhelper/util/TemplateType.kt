/*
 * Names native ad templates, each exposing a fixed integer through value, which every constant
 * overrides from its own private field.
 */
package com.draranor.adhelper.util

enum class TemplateType {
    TYPE_SMALL_TEMPLATE_0{
        private val l : Int = 0
        override val value: Int
            get() = l
    },
    TYPE_SMALL_TEMPLATE_1{
        private val l : Int = 1
        override val value: Int
            get() = l
    },
    TYPE_SMALL_TEMPLATE_2{
        private val l : Int = 2
        override val value: Int
            get() = l
    },
    TYPE_SMALL_TEMPLATE_3{
        private val l : Int = 3
        override val value: Int
            get() = l
    },TYPE_MEDIUM_TEMPLATE_11{
        private val l : Int = 11
        override val value: Int
            get() = l
    },TYPE_NATIVE_ADVANCED_TEMPLATE_222{
        private val l : Int = 222
        override val value: Int
            get() = l

    };

    /**
     * value differs from ordinal: TYPE_MEDIUM_TEMPLATE_11 has ordinal 4 but value 11, and 222
     * serves as BannerAdManager's native default.
     */
    abstract val value : Int
}
