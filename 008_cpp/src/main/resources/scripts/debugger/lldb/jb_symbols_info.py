# LLDB commands of the native Modules view: jb_get_module_symbols_files "<module>" ... answers a line per module, in order,
# "<module>=FILE:<symbol file>" or "<module>=ERROR: <why>".
import shlex

import lldb


def get_module_symbols_files(debugger, command, result, internal_dict):
    target = debugger.GetSelectedTarget()
    lines = []
    for name in shlex.split(command):
        module = target.FindModule(lldb.SBFileSpec(name, False))
        if not module.IsValid():
            lines.append("%s=ERROR: no module %s" % (name, name))
            continue
        symbols = module.GetSymbolFileSpec()
        if symbols.IsValid() and symbols.exists:
            lines.append("%s=FILE:%s" % (name, symbols.fullpath))
        else:
            lines.append("%s=ERROR: no symbols loaded for %s" % (name, module.GetFileSpec().fullpath))
    result.AppendMessage("\n".join(lines))


def __lldb_init_module(debugger, internal_dict):
    debugger.HandleCommand("command script add -f jb_symbols_info.get_module_symbols_files jb_get_module_symbols_files")
