/*
 * Lets a user choose football teams to follow, grouped by competition, then sends follow and
 * unfollow requests before closing. loadTeams fetches the competitions, keeps only teams that have
 * a followId, and flattens them into teamList while recording where each competition starts.
 * setupViews then binds a three-column grid with sticky competition headers and a tab strip that
 * tracks scrolling. Toggling a team updates oldSelectedTeams and newSelectedTeams, which also
 * enable or disable the OK button. On OK, teams followed at load but now deselected are unfollowed
 * and newly picked teams are followed, and pendingRequests closes the screen once both batches
 * report back.
 */
package com.fentedex.news.football.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.fentedex.common.util.DensityUtils
import com.fentedex.news.analytics.AnalyticsReporter
import com.fentedex.news.analytics.ReportEvent
import com.fentedex.news.auth.AccountAuthActivity
import com.fentedex.news.remoteconfig.RemoteConfigManager
import com.fentedex.news.data.Competition
import com.fentedex.news.data.Competition.Team
import com.fentedex.news.football.adapter.CompetitionTabAdapter
import com.fentedex.news.football.adapter.SelectTeamAdapter
import com.fentedex.news.football.net.FootballApiService
import com.fentedex.news.network.ApiFactory
import com.fentedex.news.network.ApiService
import com.fentedex.news.util2.RxTransformers
import com.fentedex.news.widget.TeamSelectDialog
import com.fentedex.news.widget.decoration.GroupDecoration
import com.fentedex.news.widget.decoration.callback.DecorationCallback
import com.fentedex.news.widget.loadstate.callback.LoadCallback
import com.fentedex.news.widget.loadstate.core.LoadService
import com.fentedex.news.widget.loadstate.core.LoadServiceBuilder
import com.fentedex.news.widget.loadstate.callback.EmptyCallback
import com.fentedex.news.widget.loadstate.callback.ErrorCallback
import com.fentedex.news.widget.loadstate.callback.LoadingCallback
import com.fentedex.news.widget.loadstate.callback.NetworkErrorCallback
import com.transsnet.news.more.common.R
import io.reactivex.Observable
import com.google.gson.JsonObject
import java.net.ConnectException
import java.net.UnknownHostException
import java.util.concurrent.atomic.AtomicInteger

/**
 * select teams to follow.
 */
class SelectTeamActivity : AccountAuthActivity(), View.OnClickListener {

  lateinit var loadService: LoadService<*>
  lateinit var competitionTabAdapter: CompetitionTabAdapter
  lateinit var manager: GridLayoutManager
  private val competitionNames = ArrayList<String>()
  /**
   * Maps each competition name to the index of its first team in teamList, so a tab tap can jump
   * the grid; e.g. with 4 and 6 kept teams, the second competition maps to 4.
   */
  private val competitionPositions = HashMap<String, Int>()
  private val teamList = ArrayList<Team>()
  /**
   * Teams already followed when the list loaded; on OK, any of these missing from oldSelectedTeams
   * is unfollowed.
   */
  private val followedTeams = ArrayList<Team>()
  /**
   * The current selection: it starts as a copy of followedTeams and grows or shrinks as teams are
   * toggled, and when it is empty the OK button does nothing.
   */
  private val oldSelectedTeams = ArrayList<Team>()
  /**
   * Teams picked during this visit, sent as the follow batch on OK.
   */
  private val newSelectedTeams = ArrayList<Team>()
  private val pendingRequests = AtomicInteger()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setContentView(R.layout.activity_select_team)

    findViewById<TextView>(R.id.skip).setOnClickListener(this)
    findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener(this)
    findViewById<TextView>(R.id.ok).setOnClickListener(this)
    // Loading is the default state, so the container shows loading until loadTeams reports
    // success, empty or error; a reload switches back to loading and fetches again.
    loadService = LoadServiceBuilder.Builder()
        .addCallback(LoadingCallback())
        .addCallback(EmptyCallback(0, R.string.no_related_content))
        .addCallback(ErrorCallback())
        .addCallback(NetworkErrorCallback())
        .setDefaultCallback(LoadingCallback::class.java)
        .build()
        .register(findViewById<ConstraintLayout>(R.id.container), object : LoadCallback.OnReloadListener {
          override fun onReload(v: View?) {
            loadService.showCallback(LoadingCallback::class.java)
            loadTeams()
          }
        })

    loadTeams()

    val showSelectTeamDialog = RemoteConfigManager.getShowSelectTeamDialog()
    if(showSelectTeamDialog) {
      TeamSelectDialog(this).show()
      //show the dialog only once
      RemoteConfigManager.setShowSelectTeamDialog(false)
    }

    // Reports that the team selection screen was opened.
    AnalyticsReporter.reportEvent(
        ReportEvent.ReportEventBuilder()
            .setAction("03")
            .setReferrer("select_team")
            .setSourceType("3")
            .build())
  }

  @SuppressLint("CheckResult")
  private fun loadTeams() {
    ApiFactory.createService(FootballApiService::class.java)
        .teams(null)
        .compose(RxTransformers.ioToMainTransformer())
        .doOnNext {
          // Any business code other than 10000 becomes an error, so the error branch below shows
          // ErrorCallback instead of binding data.
          if (it.bizCode != 10000) {
            throw RuntimeException("bizcode err")
          }
        }
        .subscribe({
          val competitions: List<Competition>? = it.data

          // A null or empty competition list shows the empty state and leaves the views unbound.
          if (competitions.isNullOrEmpty()) {
            loadService.showCallback(EmptyCallback::class.java)
          } else {
            teamList.clear()

            // The first pass keeps only teams with a non-empty followId, so the grid, the headers
            // and the stored offsets all count the same teams.
            competitions.forEach { competition ->
              val teams = ArrayList<Team>()
              competition.teams.forEach { team ->
                if (!team.followId.isNullOrEmpty()) {
                  teams.add(team)
                }
              }

              competition.teams = teams
            }

            competitions.forEach { competition ->
              val competitionName = competition.competitionName
              competitionNames.add(competitionName)
              // Recorded before this competition's teams are appended, so the stored value is the
              // index of its first team.
              competitionPositions[competitionName] = teamList.size
              competition.teams.forEach { team ->
                team.competitionName = competitionName
                // Teams that are already followed start out selected and are remembered for the
                // unfollow comparison on OK.
                if (team.isIsFollowed) {
                  oldSelectedTeams.add(team)
                  followedTeams.add(team)
                }
              }
              teamList.addAll(competition.teams)
            }

            setupViews(teamList, competitions)
            loadService.showSuccess()
          }

        },{
          // A refused connection or an unresolvable host shows the network-error state; any other
          // failure, including the bizCode exception, shows the generic error.
          if (it is ConnectException || it is UnknownHostException) {
            loadService.showCallback(NetworkErrorCallback::class.java)
          } else {
            loadService.showCallback(ErrorCallback::class.java)
          }
        })
  }

  private fun setupViews(teams: ArrayList<Team>,
                         competitions: List<Competition>) {
    // Both callbacks read the competitionName set in loadTeams and return null for positions
    // beyond the end of teams.
    val decoration = GroupDecoration.Builder.create(object : DecorationCallback {
      override fun getGroupName(position: Int): String? {
        return if (teams.size > position) {
          teams[position].competitionName
        } else {
          null
        }
      }

      override fun getGroupView(position: Int): View? {
        return if (teams.size > position) {
          (layoutInflater.inflate(R.layout.item_team_group, null, false) as TextView).apply {
            text = teams[position].competitionName
          }
        } else {
          null
        }
      }
    }).setHeaderHeight(DensityUtils.dp2px(this, 40f)).enableSticky().build()

    manager = GridLayoutManager(this, 3)
    with(findViewById<RecyclerView>(R.id.ry_select_team)) {
      decoration.attachTo(this, manager)

      findViewById<RecyclerView>(R.id.ry_select_team)
          .addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int,
                                    dy: Int) {
              super.onScrolled(recyclerView, dx, dy)

              // Callbacks with no vertical movement are skipped, so only real scrolling changes
              // the tab selection.
              if (dy == 0) {
                return
              }

              // The first visible team's competition is looked up in competitionNames to get its
              // tab index; the tabs are redrawn and scrolled only when that index changes.
              val position = manager.findFirstVisibleItemPosition()
              val competitionName = teams[position].competitionName
              val selectedPosition = competitionNames.indexOf(competitionName)

              if (competitionTabAdapter.selectedPosition != selectedPosition) {
                competitionTabAdapter.selectedPosition = selectedPosition
                competitionTabAdapter.notifyDataSetChanged()
                this@SelectTeamActivity.findViewById<RecyclerView>(R.id.tabLayout).apply {
                  scrollToPosition(selectedPosition)
                }
              }
            }
          })

      layoutManager = manager
      addItemDecoration(decoration.decoration)
      adapter = SelectTeamAdapter(teams, object : SelectTeamAdapter.TeamSelectListener {
        override fun onTeamSelected(team: Team) {
          // A team now marked followed is added to both lists. Otherwise every equal entry is
          // removed from both, so a team picked and then deselected is not followed, and a team
          // followed at load and then deselected is unfollowed on OK.
          if (team.isIsFollowed) {
            oldSelectedTeams.add(team)
            newSelectedTeams.add(team)
          } else {
            with(oldSelectedTeams.iterator()) {
              while (hasNext()) {
                val t = next()
                if (t == team) {
                  remove()
                }
              }
            }

            with(newSelectedTeams.iterator()) {
              while (hasNext()) {
                val t = next()
                if (t == team) {
                  remove()
                }
              }
            }
          }
          refreshOkButton()
        }
      })
    }

    // Tapping a tab scrolls the grid so that competition's first team sits at the top; an unknown
    // name falls back to position 0.
    competitionTabAdapter = CompetitionTabAdapter(competitions as ArrayList<Competition>,
        object : CompetitionTabAdapter.OnCompetitionSelectListener {
          override fun onCompetitionSelected(competition: Competition) {
            val position =
                competitionPositions[competition.competitionName] ?: 0
            manager.scrollToPositionWithOffset(position, 0)
          }
        })
    with(findViewById<RecyclerView>(R.id.tabLayout)) {
      adapter = competitionTabAdapter
    }

    // Called once after binding, so the button reflects the teams that were already followed.
    refreshOkButton()
  }

  private fun refreshOkButton() {
    // An empty selection greys the button and swaps in a no-op listener; otherwise the red
    // background and this activity's onClick are restored.
    if (oldSelectedTeams.isEmpty()) {
      findViewById<TextView>(R.id.ok).setBackgroundResource(R.drawable.bg_bluey_grey_23)
      findViewById<TextView>(R.id.ok).setOnClickListener {}
    } else {
      findViewById<TextView>(R.id.ok).setBackgroundResource(R.drawable.bg_red_start_reading_rect)
      findViewById<TextView>(R.id.ok).setOnClickListener(this)
    }
  }

  override fun onClick(v: View?) {
    when (v!!.id) {
      // Back and skip close the screen without sending any changes.
      R.id.iv_back, R.id.skip -> {
        finish()
      }
      R.id.ok -> {
        // Two batches follow, unfollow and follow, and each calls onRequestFinished exactly once,
        // on success or failure, so the screen closes only after both have reported back.
        pendingRequests.set(2)

        //unfollow teams.
        Observable.fromIterable(followedTeams)
            .filter { !oldSelectedTeams.contains(it) }
            .distinct { it.followId }
            .compose(RxTransformers.ioToIoTransformer())
            .map {
              // Each team to unfollow becomes a JSON object with its followId and an empty
              // followType; the list's toString joins them into one bracketed, comma-separated
              // body.
              JsonObject().apply {
                addProperty("id", it.followId)
                addProperty("followType", "")
              }
            }
            .toList()
            .subscribe({ data, t2: Throwable? ->
              if (!data.isNullOrEmpty()) {
                ApiFactory.createService(ApiService::class.java)
                    .unFollow(data.toString())
                    .compose(RxTransformers.ioToMainTransformer())
                    .subscribe({
                      // The count goes down only while the activity is still alive, on both
                      // success and failure.
                      if(!DensityUtils.isDestroyed(this)) {
                        onRequestFinished()
                      }
                    }, {
                      if(!DensityUtils.isDestroyed(this)) {
                        onRequestFinished()
                      }
                    })
              } else {
                // With nothing to unfollow the count still goes down, so the follow batch alone
                // can close the screen.
                onRequestFinished()
              }
            })

        //follow teams.
        Observable.fromIterable(newSelectedTeams)
            .distinct { it.followId }
            .compose(RxTransformers.ioToIoTransformer())
            .map {
              JsonObject().apply {
                addProperty("id", it.followId)
              }
            }
            .toList()
            .subscribe({ data, t2: Throwable? ->
              if (!data.isNullOrEmpty()) {

                // Records how many distinct teams are being followed.
                AnalyticsReporter.reportEvent(ReportEvent.ReportEventBuilder()
                    .setActionParam(data.size.toString())
                    .setAction("button_click")
                    .setReferrer("select_team_count")
                    .setSourceType("3")
                    .build())

                val content = data.toString()
                // Only the first 10 entries are stored locally, while the request sends all of
                // them; e.g. 14 selected teams store 10 and send 14.
                if (data.size > 10) {
                  RemoteConfigManager.setLikeTeam(data.subList(0, 10).toString())
                } else {
                  RemoteConfigManager.setLikeTeam(content)
                }
                ApiFactory.createService(ApiService::class.java)
                    .follow(content)
                    .compose(RxTransformers.ioToMainTransformer())
                    .subscribe({
                      if(!DensityUtils.isDestroyed(this)) {
                        onRequestFinished()
                      }
                    }, {
                      if(!DensityUtils.isDestroyed(this)) {
                        onRequestFinished()
                      }
                    })
              } else {
                onRequestFinished()
              }

            })
      }
    }
  }

  private fun onRequestFinished() {
    // The second call brings the counter to 0 and closes the screen; e.g. unfollow returns first
    // (2 to 1) and follow later (1 to 0).
    if (pendingRequests.decrementAndGet() == 0 && !DensityUtils.isDestroyed(this)) {
      finish()
    }
  }

  companion object {

    @JvmStatic
    fun start(context: Context?) {
      // A null context starts nothing.
      context?.let {
        context.startActivity(Intent(context, SelectTeamActivity::class.java))
      }
    }

    @JvmStatic
    fun startForResult(fragment: Fragment?) {
      fragment?.let {
        // Starts the screen from the fragment with request code 100, so the result comes back to
        // that fragment.
        fragment.startActivityForResult(Intent(fragment.context, SelectTeamActivity::class.java), 100)
      }
    }
  }
}
