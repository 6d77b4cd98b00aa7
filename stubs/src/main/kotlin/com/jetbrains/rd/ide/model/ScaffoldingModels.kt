// Stand-in for the generated protocol model of ASP.NET scaffolding: the kinds of item that can be scaffolded.
package com.jetbrains.rd.ide.model

enum class ScaffoldedItemKind { Controller, Area, Unknown }
