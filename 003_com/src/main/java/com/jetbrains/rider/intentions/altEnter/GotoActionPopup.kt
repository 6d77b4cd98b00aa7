package com.jetbrains.rider.intentions.altEnter

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rider.services.popups.nova.ItemExpandedEventArgs
import com.jetbrains.rider.services.popups.nova.PopupItem
import com.jetbrains.rider.services.popups.nova.PopupViewModel
import com.jetbrains.rider.services.popups.nova.SearchHost

enum class SearchEndType { FINISHED, CLOSED, EMPTY_PREFIX }

/** Told what happens in a search of the Alt+Enter menu (usage statistics listen). */
interface GotoActionMenuListener {
    fun searchStarted() {}
    fun patternChanged(oldPattern: String, newPattern: String) {}
    fun itemListUpdated(searchTimeNanos: Long) {}
    fun selectionChanged() {}
    fun searchEnded(searchEndType: SearchEndType, selectedIndex: Int) {}
}

interface GotoActionController {
    fun addGotoActionListener(listener: GotoActionMenuListener)
}

interface PopupModel {
    val searchString: Property<String>
    val isReady: Property<Boolean>
    var searchForAllItems: Boolean

    fun describeItem(key: Any): PopupItem?
    fun executeItem(key: Any)
    fun expandItem(args: ItemExpandedEventArgs)
    fun onSelectedItemChanged(key: Any?)

    fun attachTo(lifetime: Lifetime, viewModel: PopupViewModel) {
        viewModel.selectedKey.advise(lifetime) { onSelectedItemChanged(it) }
    }
}

class GotoActionSearchHost(private val lifetime: Lifetime, private val model: PopupModel) : SearchHost {
    override val searchText: IProperty<String> get() = model.searchString
}
